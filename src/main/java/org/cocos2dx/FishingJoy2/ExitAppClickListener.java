/*
 * Dialog button that ends the app. It finishes the activity if one exists, then kills this
 * process, so the app exits even when the activity is missing.
 */
package org.cocos2dx.FishingJoy2;

import android.content.DialogInterface;

import org.cocos2dx.lib.PlatformWrapper;

class ExitAppClickListener implements DialogInterface.OnClickListener {
	final FishingJoyActivity owner;

	ExitAppClickListener(FishingJoyActivity owner) {
		this.owner = owner;
	}

	public void onClick(DialogInterface dialog, int whichButton) {
		if (PlatformWrapper.getActivity() != null) {
			PlatformWrapper.getActivity().finish();
		}
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
