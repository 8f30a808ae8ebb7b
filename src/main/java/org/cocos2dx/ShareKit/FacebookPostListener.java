/*
 * Handles the reply to a feed post: any completed response counts as success, is logged and posts
 * the success toast to the UI thread.
 */
package org.cocos2dx.ShareKit;

import org.cocos2dx.lib.PlatformWrapper;

final class FacebookPostListener extends FacebookRequestListener {
	FacebookPostListener(ShareFacebookActivity activity) {
		super(activity);
	}

	public void onComplete(String response, Object state) {
		ShareFacebookActivity.log("Send Success!");
		PlatformWrapper.getActivity().runOnUiThread(
				new FacebookPostSuccessToast(this));
	}
}
