package org.cocos2dx.FishingJoy2;

import android.app.AlertDialog;

import org.cocos2dx.lib.PlatformWrapper;

/**
 * Asks whether to leave the game; yes ends it.
 */
final class QueryExitDialogTask implements Runnable {
	@Override
	public void run() {
		// Runs on the UI thread through postToUI. The cast expects the game's activity.
		FishingJoyActivity activity = (FishingJoyActivity) PlatformWrapper.getActivity();
		new AlertDialog.Builder(activity)
				.setTitle(R.string.exit_game_title)
				.setMessage(R.string.exit_game_message)
				.setPositiveButton(R.string.yes, new ExitAppClickListener(activity))
				.setNegativeButton(R.string.no, null).create().show();
	}
}
