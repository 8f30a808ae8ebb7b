/*
 * STAND-IN for the Tencent Weibo SDK's sign-in. Tencent Weibo is not reached: a sign-in for an
 * app key makes an account with a token of this stand-in's own (random, valid for EXPIRES_IN
 * seconds), saves it in SharePersistent and hands it to the listener on the main thread after the
 * call returns. A sign-in without an app key fails.
 */
package com.tencent.weibo.sdk.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.weibo.sdk.android.api.util.Account;
import com.tencent.weibo.sdk.android.api.util.SharePersistent;

import java.security.SecureRandom;

public final class AuthAPI {
	static final long EXPIRES_IN = 7 * 24 * 3600;
	private static final SecureRandom random = new SecureRandom();

	private AuthAPI() {
	}

	public static void authorize(Context context, String appKey, AuthListener listener) {
		new Handler(Looper.getMainLooper()).post(new SignIn(context, appKey, listener));
	}

	private static final class SignIn implements Runnable {
		private final Context context;
		private final String appKey;
		private final AuthListener listener;

		SignIn(Context context, String appKey, AuthListener listener) {
			this.context = context;
			this.appKey = appKey;
			this.listener = listener;
		}

		public void run() {
			if (TextUtils.isEmpty(appKey)) {
				listener.onAuthFailed("no app key");
				return;
			}
			byte[] bytes = new byte[16];
			random.nextBytes(bytes);
			StringBuilder token = new StringBuilder();
			for (byte b : bytes) {
				token.append(String.format("%02x", b & 0xff));
			}
			Account account = new Account(token.toString(), System.currentTimeMillis() + EXPIRES_IN * 1000L);
			SharePersistent.getInstance().saveAccount(context, account);
			listener.onAuthPassed(account);
		}
	}
}
