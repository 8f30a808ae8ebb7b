/*
 * Handles results from the token threads on the handler's thread and always dismisses the dialog
 * first. A what of 1 reports an error for the stage in arg1 (1 is the request token, anything else
 * the access token). On success, the request-token stage opens the authorization page and the
 * access-token stage completes the listener.
 */
package org.cocos2dx.ShareKit;

import android.os.Handler;
import android.os.Message;

class TwitterAuthHandler extends Handler {
	final TwitterApp account;

	TwitterAuthHandler(TwitterApp account) {
		this.account = account;
	}

	public void handleMessage(Message msg) {
		account.dialog.dismiss();
		if (msg.what == 1) {
			if (msg.arg1 == 1)
				account.listener.onError("Error getting request token");
			else
				account.listener.onError("Error getting access token");
		} else if (msg.arg1 == 1)
			account.showAuthorizationPage((String) msg.obj);
		else
			account.listener.onComplete("");
	}
}
