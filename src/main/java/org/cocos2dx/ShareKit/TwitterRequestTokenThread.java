/*
 * Fetches a request token in the background and posts the authorization URL to the account's
 * handler. It sends what 0 on success or 1 on failure, with arg1 1 marking this stage.
 */
package org.cocos2dx.ShareKit;

class TwitterRequestTokenThread extends Thread {
	final TwitterApp account;

	TwitterRequestTokenThread(TwitterApp account) {
		this.account = account;
	}

	public void run() {

		// Stays empty if the request fails, so the failure message carries an empty URL.
		String authUrl = "";
		int what = 1;

		try {
			authUrl = account.oauth.retrieveRequestToken(account.consumer,
					TwitterApp.CALLBACK_URL);
			what = 0;

			TwitterApp.log("Request token url " + authUrl);
		} catch (Exception e) {
			TwitterApp.log("Failed to get request token");
			e.printStackTrace();
		}
		account.handler.sendMessage(account.handler
				.obtainMessage(what, 1, 0, authUrl));
	}
}
