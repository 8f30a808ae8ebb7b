/*
 * STAND-IN for the Sina Weibo SDK's web sign-in (com.sina.weibo.sdk.auth.WeiboAuth). No Weibo
 * service is reached: a sign-in for an app key and redirect URL hands the listener a token of this
 * stand-in's own (random, valid for EXPIRES_IN seconds) and the uid of the user signed in on this
 * device, on the main thread after the call returns, as the web page's redirect would.
 */
package com.sina.weibo.sdk.auth;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.sina.weibo.sdk.exception.WeiboException;

import java.security.SecureRandom;

public class WeiboAuth {
	static final long EXPIRES_IN = 7 * 24 * 3600;
	private static final SecureRandom random = new SecureRandom();
	/** The user signed in on this device; chosen at the first sign-in. */
	private static long deviceUid = 0;

	private final String appKey;
	private final String redirectUrl;
	private final String scope;

	public WeiboAuth(Context context, String appKey, String redirectUrl, String scope) {
		this.appKey = appKey;
		this.redirectUrl = redirectUrl;
		this.scope = scope;
	}

	public void anthorize(WeiboAuthListener listener) {
		new Handler(Looper.getMainLooper()).post(new SignIn(listener));
	}

	private static synchronized long signedInUid() {
		if (deviceUid == 0) {
			deviceUid = 1000000000L + (random.nextLong() >>> 1) % 9000000000L;
		}
		return deviceUid;
	}

	private final class SignIn implements Runnable {
		private final WeiboAuthListener listener;

		SignIn(WeiboAuthListener listener) {
			this.listener = listener;
		}

		public void run() {
			if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(redirectUrl)) {
				listener.onWeiboException(new WeiboException("{\"error\":\"invalid_client\",\"error_code\":400}"));
				return;
			}
			byte[] bytes = new byte[16];
			random.nextBytes(bytes);
			StringBuilder token = new StringBuilder();
			for (byte b : bytes) {
				token.append(String.format("%02x", b & 0xff));
			}
			Bundle values = new Bundle();
			values.putString("access_token", token.toString());
			values.putString("expires_in", String.valueOf(EXPIRES_IN));
			values.putString("uid", String.valueOf(signedInUid()));
			Log.d("WeiboAuth", "signed in uid " + values.getString("uid") + " for " + appKey + " scope " + scope);
			listener.onComplete(values);
		}
	}
}
