/*
 * Shows the wrong-phone toast; it is a Runnable so it can be posted to the UI thread.
 */
package org.cocos2dx.FishingJoy2;

import android.widget.Toast;

import org.cocos2dx.lib.PlatformWrapper;

final class ShowMessageToast implements Runnable {
	ShowMessageToast() {
	}

	@Override
	public void run() {
		Toast.makeText(PlatformWrapper.getActivity(),
				R.string.wrongPhoneToistText, Toast.LENGTH_SHORT).show();
	}
}
