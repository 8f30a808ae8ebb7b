/*
 * STAND-IN for the Sina Weibo SDK's OAuth 2 token (com.sina.weibo.sdk.auth.Oauth2AccessToken):
 * the token string, the time it expires (ms since the epoch) and the signed-in user's uid.
 */
package com.sina.weibo.sdk.auth;

import android.os.Bundle;
import android.text.TextUtils;

public class Oauth2AccessToken {
	private final String token;
	private final long expiresTime;
	private final String uid;

	public Oauth2AccessToken(String token, long expiresTime, String uid) {
		this.token = token;
		this.expiresTime = expiresTime;
		this.uid = uid;
	}

	/** Reads the values a sign-in hands back; a missing or bad expires_in gives an expired token. */
	public static Oauth2AccessToken parseAccessToken(Bundle values) {
		long expiresIn = 0;
		try {
			expiresIn = Long.parseLong(values.getString("expires_in"));
		} catch (NumberFormatException e) {
			expiresIn = 0;
		}
		return new Oauth2AccessToken(values.getString("access_token", ""),
				System.currentTimeMillis() + expiresIn * 1000L, values.getString("uid", ""));
	}

	public boolean isSessionValid() {
		return !TextUtils.isEmpty(token) && System.currentTimeMillis() < expiresTime;
	}

	public String getToken() {
		return token;
	}

	public long getExpiresTime() {
		return expiresTime;
	}

	public String getUid() {
		return uid;
	}
}
