package org.cocos2dx.FishingJoy2;

import android.content.DialogInterface;

import org.cocos2dx.lib.bk;

class ExitAppClickListener implements DialogInterface.OnClickListener {
	final FishingJoyActivity owner;

	ExitAppClickListener(FishingJoyActivity owner) {
		this.owner = owner;
	}

	public void onClick(DialogInterface dialog, int whichButton) {
		if (bk.getActivity() != null) {
			bk.getActivity().finish();
		}
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
