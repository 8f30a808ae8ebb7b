/*
 * STAND-IN for the Tencent Weibo SDK's sign-in callback (see AuthAPI).
 */
package com.tencent.weibo.sdk.android.api;

import com.tencent.weibo.sdk.android.api.util.Account;

public interface AuthListener {
	/** Signed in; the account is already saved in SharePersistent. */
	void onAuthPassed(Account account);

	void onAuthFailed(String reason);
}
