/*
 * Runs in the background after the user authorizes. It exchanges the verifier for an access token,
 * applies it to the account, checks the credentials and stores the token under the user's name.
 */
package org.cocos2dx.ShareKit;

import twitter4j.User;
import twitter4j.auth.AccessToken;

class TwitterAccessTokenThread extends Thread {

	final TwitterApp account;
	final String verifier;

	TwitterAccessTokenThread(TwitterApp account, String verifier) {
		this.account = account;
		this.verifier = verifier;
	}

	public void run() {
		// Stays 1, meaning failure, unless every step below succeeds.
		int what = 1;

		try {
			account.oauth.retrieveAccessToken(account.consumer, verifier);

			account.accessToken = new AccessToken(account.consumer
					.getToken(), account.consumer.getTokenSecret());

			account.applyAccessToken();

			User user = account.twitter.verifyCredentials();
			account.tokenStore.storeAccessToken(account.accessToken,
					user.getName());

			what = 0;
		} catch (Exception e) {
			TwitterApp.log("Error getting access token");
			e.printStackTrace();
		}
		// Sent on both success and failure; arg1 2 tells TwitterAuthHandler this is the
		// access-token stage.
		account.handler.sendMessage(account.handler.obtainMessage(what, 2, 0));
	}
}
