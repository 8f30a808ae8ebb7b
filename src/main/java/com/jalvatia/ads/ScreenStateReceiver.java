package com.jalvatia.ads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalvatia.v4.util.Logger;

/**
 * Pauses the banner's refreshing while the screen is off or locked, and resumes it once the user
 * is back.
 */
class ScreenStateReceiver extends BroadcastReceiver {
	final AdView view;

	ScreenStateReceiver(AdView view) {
		this.view = view;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Logger.debug(AdView.logTag, "screen:" + action);
		// Broadcasts that arrive while there is no engine are ignored.
		if (view.adCore == null || action == null) {
			return;
		}
		if (Intent.ACTION_SCREEN_OFF.equals(action)) {
			view.adCore.setAdActive(false);
		} else if (Intent.ACTION_USER_PRESENT.equals(action)
				|| (Intent.ACTION_SCREEN_ON.equals(action) && !view.isKeyguardLocked())) {
			view.adCore.setAdActive(true);
		}
	}
}
