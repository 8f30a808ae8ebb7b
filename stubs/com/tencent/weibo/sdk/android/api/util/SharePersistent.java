/*
 * STAND-IN for the Tencent Weibo SDK's account store
 * (com.tencent.weibo.sdk.android.api.util.SharePersistent): keeps the signed-in Account in the
 * app's shared preferences.
 */
package com.tencent.weibo.sdk.android.api.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharePersistent {
	private static final String PREFS = "tencent_weibo_account";
	private static final SharePersistent instance = new SharePersistent();

	public static SharePersistent getInstance() {
		return instance;
	}

	/** The saved account (valid or expired), or null when none was saved. */
	public Account getAccount(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String token = prefs.getString("access_token", null);
		if (token == null) {
			return null;
		}
		return new Account(token, prefs.getLong("expires_time", 0));
	}

	public void saveAccount(Context context, Account account) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
				.putString("access_token", account.getAccessToken())
				.putLong("expires_time", account.expiresTime).commit();
	}
}
