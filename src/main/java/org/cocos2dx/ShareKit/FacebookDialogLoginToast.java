/*
 * Shows a short "Login Failed!" toast on the platform activity; FacebookLoginListener posts it to
 * the UI thread when the login dialog reports an error.
 */
package org.cocos2dx.ShareKit;

import android.widget.Toast;

import org.cocos2dx.lib.PlatformWrapper;

class FacebookDialogLoginToast implements Runnable {
	final FacebookLoginListener listener;

	FacebookDialogLoginToast(FacebookLoginListener listener) {
		this.listener = listener;
	}

	public void run() {
		Toast.makeText(PlatformWrapper.getActivity(),
				"Login Failed!", Toast.LENGTH_SHORT).show();
	}
}
