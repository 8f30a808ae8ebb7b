/*
 * Turns an alarm broadcast into a status-bar notification that reopens the game. The broadcast's
 * action picks the text: "onlystart" selects the running-alarm string, and any other action
 * selects the exit-alarm string. The chosen string serves as both the ticker and the body. The
 * notification plays the default sound, vibrates, and launches the FishingJoy2 activity when
 * tapped.
 */
package org.cocos2dx.FishingJoy2;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String content;
        String title;
        String ticker;

        NotificationManager mNM = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        title = context.getResources().getString(R.string.app_name);
        // The action must be non-null, because equals is called on it; a broadcast without an
        // action throws here.
        if (intent.getAction().equals("onlystart")) {
            ticker = context.getString(R.string.repeat_running_alarm_ticker);
            content = context.getString(R.string.repeat_running_alarm_ticker);
        } else {
            ticker = context.getString(R.string.repeat_exit_alarm_ticker);
            content = context.getString(R.string.repeat_exit_alarm_ticker);
        }

        Intent start = new Intent(context, FishingJoy2.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // Request code 0 with flags 0 means a later alarm gets back the matching pending intent if
        // one already exists.
        PendingIntent recintent = PendingIntent.getActivity(context, 0, start, 0);
        Notification nf = new Notification(R.drawable.ic_launcher, ticker, System.currentTimeMillis());
        nf.defaults |= Notification.DEFAULT_SOUND;
        nf.defaults |= Notification.DEFAULT_VIBRATE;
        // Auto-cancel removes the notification once the user taps it.
        nf.flags |= Notification.FLAG_AUTO_CANCEL;
        nf.setLatestEventInfo(context, title, content, recintent);

        // Send the notification.
        // We use a simple integer ID which is unique in our package.
        mNM.notify(FishingJoyActivity.ALARM_NOTIFICATION_ID, nf);
    }
}
