package org.cocos2dx.ShareKit;

import com.tencent.weibo.sdk.android.api.AuthListener;
import com.tencent.weibo.sdk.android.api.util.Account;

/**
 * Goes on to the share screen once the Tencent Weibo sign-in is through.
 */
class TencentAuthCallback implements AuthListener {
	/**
	 * After a passed sign-in, the share goes on with the pending item.
	 */
	public void onAuthPassed(Account account) {
		TencentShare.share2Tencent();
	}

	/**
	 * A failed sign-in ends the share with the failure toast.
	 */
	public void onAuthFailed(String reason) {
		TencentShare.shareFailedNotify();
	}
}
