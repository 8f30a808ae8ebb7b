package org.cocos2dx.ShareKit;

import android.widget.Toast;

import org.cocos2dx.lib.PlatformWrapper;

/**
 * Goes on to the share screen once the Twitter login is through; runs on the UI thread.
 */
class TwitterLoginListener implements AuthorizationListener {
	/**
	 * The string passed in is not read; the share goes on with the item pending in TwitterShare.
	 */
	public void onComplete(String s) {
		TwitterShare.share2Twitter();
	}

	public void onError(String s) {
		TwitterApp.log(s);
		Toast.makeText(PlatformWrapper.getActivity(), "Twitter login failed", Toast.LENGTH_SHORT).show();
	}
}
