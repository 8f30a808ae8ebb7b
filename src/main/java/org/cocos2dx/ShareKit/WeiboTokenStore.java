package org.cocos2dx.ShareKit;

import android.content.Context;
import android.content.SharedPreferences;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * Keeps the Weibo access token (token, expiry time and uid) in SharedPreferences between starts.
 * With nothing kept, the token read back is empty.
 */
public class WeiboTokenStore {
	private static final String PREFS_NAME = "WeiboTokenPreference";

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static void writeAccessToken(Context context, Oauth2AccessToken token) {
		SharedPreferences.Editor editor = getPreferences(context).edit();
		editor.putString("access_token", token.getToken());
		editor.putLong("expires_time", token.getExpiresTime());
		editor.putString("uid", token.getUid());
		editor.commit();
	}

	public static Oauth2AccessToken readAccessToken(Context context) {
		SharedPreferences preferences = getPreferences(context);
		// Missing keys read as empty strings and an expiry of 0, so a token object always comes
		// back, never null.
		return new Oauth2AccessToken(preferences.getString("access_token", ""),
				preferences.getLong("expires_time", 0), preferences.getString("uid", ""));
	}

	public static void clear(Context context) {
		// Removes every key in this preferences file, not only the three token fields.
		getPreferences(context).edit().clear().commit();
	}
}
