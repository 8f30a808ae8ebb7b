/*
 * Shows a short toast confirming the Facebook post; FacebookPostListener runs it on the UI thread
 * once the feed request completes.
 */
package org.cocos2dx.ShareKit;

import android.widget.Toast;

import org.cocos2dx.lib.PlatformWrapper;

class FacebookPostSuccessToast implements Runnable {
	final FacebookPostListener listener;

	FacebookPostSuccessToast(FacebookPostListener listener) {
		this.listener = listener;
	}

	public void run() {
		Toast.makeText(PlatformWrapper.getActivity(),
				"Posted to Facebook Success!", Toast.LENGTH_SHORT).show();
	}
}
