/*
 * Posts the feedback payload on a background thread and reports the result through FeedbackDialog.
 * On an ok status it shows the sent message and records the time used by the submit-interval
 * check. It then closes the dialog and clears both flags. Otherwise it shows a failure message and
 * clears only the submitting flag.
 */
package org.cocos2dx.FishingJoy2;

import android.util.Log;

import org.cocos2dx.lib.HttpUtils;
import org.json.JSONObject;

final class FeedbackPostThread extends Thread {
    final String payload;
    FeedbackPostThread(String payload) {this.payload = payload; }

    @Override
    public void run() {
        try {
            String result = HttpUtils.postZlib("http://stat.example/?s/feedback", payload);
            Log.d("CustomerService", "send:" + "http://stat.example/?s/feedback");
            Log.d("CustomerService", "ret:" + result);

            // A reply that does not parse throws here and falls through to the failure path below.
            JSONObject obj = new JSONObject(result);
            // Only an exact, case-sensitive ok counts. Any other status skips to the failure path.
            if (obj.getString("status").equals("ok") == true) {
                FeedbackDialog.dialogWithMSG(R.string.feedback_sent);
                FeedbackDialog.lastSubmitTime = FeedbackDialog.getCurTime();
                FeedbackDialog.dialog.dismiss();
                FeedbackDialog.shown = false;
                FeedbackDialog.submitting = false;
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached on any failure: report it and allow another submission
        FeedbackDialog.dialogWithMSG(R.string.feedback_send_failed);
        FeedbackDialog.submitting = false;
    }
}
