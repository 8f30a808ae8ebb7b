/*
 * Shows a short toast saying the Facebook post failed; the request listeners post it to the UI
 * thread through showFailureToast.
 */
package org.cocos2dx.ShareKit;

import android.widget.Toast;

import org.cocos2dx.lib.PlatformWrapper;

class FacebookPostFailedToast implements Runnable {
	final FacebookRequestListener listener;

	FacebookPostFailedToast(FacebookRequestListener listener) {
		this.listener = listener;
	}

	public void run() {
		Toast.makeText(PlatformWrapper.getActivity(),
				"Posted to Facebook failed!", Toast.LENGTH_SHORT).show();
	}
}
