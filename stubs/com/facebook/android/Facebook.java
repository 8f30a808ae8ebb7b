/*
 * STAND-IN for the old Facebook Android SDK's session (com.facebook.android.Facebook): the access
 * token and its expiry, and sign-in. Facebook is not reached: a sign-in hands back a token of this
 * stand-in's own (random, valid for EXPIRES_IN seconds), set on this session and given to the
 * listener on the main thread after the call returns. A token is valid until its expiry.
 */
package com.facebook.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.security.SecureRandom;

public class Facebook {
	static final long EXPIRES_IN = 60L * 24 * 3600;
	private static final SecureRandom random = new SecureRandom();

	private final String appId;
	private String accessToken = null;
	private long accessExpires = 0;

	public interface DialogListener {
		/** Signed in: the values are access_token and expires_in (seconds). */
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}

	public Facebook(String appId) {
		this.appId = appId;
	}

	public void authorize(Activity activity, String[] permissions, DialogListener listener) {
		new Handler(Looper.getMainLooper()).post(new SignIn(listener));
	}

	/** Takes the answer of a sign-in activity; the stand-in starts none, so there is none to take. */
	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
	}

	public boolean isSessionValid() {
		// Facebook's session treats an expiry of 0 as never expiring; in this stub it makes the
		// session invalid.
		return !TextUtils.isEmpty(accessToken) && System.currentTimeMillis() < accessExpires;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public long getAccessExpires() {
		return accessExpires;
	}

	public void setAccessToken(String token) {
		accessToken = token;
	}

	public void setAccessExpires(long time) {
		accessExpires = time;
	}

	private final class SignIn implements Runnable {
		private final DialogListener listener;

		SignIn(DialogListener listener) {
			this.listener = listener;
		}

		public void run() {
			if (TextUtils.isEmpty(appId)) {
				listener.onFacebookError(new FacebookError("no app id"));
				return;
			}
			byte[] bytes = new byte[24];
			random.nextBytes(bytes);
			StringBuilder token = new StringBuilder();
			for (byte b : bytes) {
				token.append(String.format("%02x", b & 0xff));
			}
			accessToken = token.toString();
			accessExpires = System.currentTimeMillis() + EXPIRES_IN * 1000L;
			Bundle values = new Bundle();
			values.putString("access_token", accessToken);
			values.putString("expires_in", String.valueOf(EXPIRES_IN));
			listener.onComplete(values);
		}
	}
}
