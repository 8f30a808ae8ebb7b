/*
 * Links the authorization dialog to the account: completion passes the returned string to
 * processToken, and any error is reported as a fixed message.
 */
package org.cocos2dx.ShareKit;

class TwitterAuthorizationCallback implements
		AuthorizationListener {
	final TwitterApp account;

	TwitterAuthorizationCallback(TwitterApp account) {
		this.account = account;
	}

	public void onComplete(String s) {
		account.processToken(s);
	}

	public void onError(String s) {
		account.listener.onError("Failed opening authorization page");
	}
}
