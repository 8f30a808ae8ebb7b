package org.cocos2dx.FishingJoy2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.CheckBox;

import org.cocos2dx.lib.PlatformWrapper;

/**
 * Warns that no network is reachable, unless the player ticked "don't warn again" before.
 */
final class NetWarningDialogTask implements Runnable {
	@Override
	public void run() {
		// Runs on the UI thread through postToUI. The cast expects the game's activity.
		FishingJoyActivity activity = (FishingJoyActivity) PlatformWrapper.getActivity();
		SharedPreferences preferences = activity.getSharedPreferences("NetWarningPreference", Context.MODE_PRIVATE);
		// Warns by default. Only a stored false for "netWarning" stops it; both buttons get the
		// preferences and the box.
		if (!preferences.getBoolean("netWarning", true)) {
			return;
		}
		CheckBox checkBox = new CheckBox(activity);
		checkBox.setText(R.string.net_warning_check);
		new AlertDialog.Builder(activity)
				.setTitle(R.string.net_warning_title)
				.setMessage(R.string.net_warning_message)
				.setView(checkBox)
				.setPositiveButton(R.string.btn_confirm, new NetWarningPrefListener(activity, checkBox, preferences))
				.setNegativeButton(R.string.net_warning_close, new NetWarningSaveListener(activity, checkBox, preferences))
				.create().show();
	}
}
