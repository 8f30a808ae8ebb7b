/*
 * STAND-IN for the Tencent Weibo SDK's signed-in account: the access token of a sign-in
 * (AuthAPI) and the time it expires (ms since the epoch).
 */
package com.tencent.weibo.sdk.android.api.util;

import android.text.TextUtils;

public class Account {
	private final String accessToken;
	final long expiresTime;

	public Account(String accessToken, long expiresTime) {
		this.accessToken = accessToken;
		this.expiresTime = expiresTime;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public boolean isValid() {
		return !TextUtils.isEmpty(accessToken) && System.currentTimeMillis() < expiresTime;
	}
}
