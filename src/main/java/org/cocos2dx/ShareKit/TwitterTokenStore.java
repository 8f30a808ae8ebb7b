package org.cocos2dx.ShareKit;

import android.content.Context;
import android.content.SharedPreferences;

import twitter4j.auth.AccessToken;

/**
 * Keeps the Twitter access token and the user's name in SharedPreferences.
 */
class TwitterTokenStore {
	private static final String PREFS_NAME = "twitter-session";
	private final SharedPreferences preferences;

	TwitterTokenStore(Context context) {
		preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	void storeAccessToken(AccessToken accessToken, String username) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("access_token", accessToken.getToken());
		editor.putString("access_token_secret", accessToken.getTokenSecret());
		editor.putString("user_name", username);
		// commit writes synchronously and returns whether the write succeeded.
		editor.commit();
	}

	AccessToken getAccessToken() {
		String token = preferences.getString("access_token", null);
		String secret = preferences.getString("access_token_secret", null);
		// Both parts must be stored; a half-written pair counts as no token at all.
		if (token == null || secret == null) {
			return null;
		}
		return new AccessToken(token, secret);
	}
}
