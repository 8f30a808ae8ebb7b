package org.cocos2dx.ShareKit;

import android.os.Bundle;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import org.cocos2dx.lib.PlatformWrapper;

class AuthDialogListener implements WeiboAuthListener {

	private static void log(String log) {
		PlatformWrapper.LogD("AuthDialogListener", log);
	}

	@Override
	public void onComplete(Bundle values) {
		// The parsed token is kept in WeiboSharer even when invalid; only a valid session is
		// written to storage, and an invalid one ends the login as cancelled.
		WeiboSharer.accessToken = Oauth2AccessToken.parseAccessToken(values);
		if (WeiboSharer.accessToken.isSessionValid()) {
			WeiboTokenStore.writeAccessToken(PlatformWrapper.getActivity(),
					WeiboSharer.accessToken);
		} else {
			WeiboSharer.loginListener.loginCancel();
			return;
		}
		PlatformWrapper.setBooleanForKey("MultiModeLogout", false);
		// Set before loginCompleted is called, so the adapter already has the uid when notified.
		// A missing or non-numeric uid gives 0, as in WeiboSharer.initialized.
		try {
			WeiboSharer.mUid = Long.parseLong(values.getString("uid"));
		} catch (NumberFormatException e) {
			WeiboSharer.mUid = 0;
		}
		if (WeiboSharer.loginListener != null) {
			WeiboSharer.loginListener.loginCompleted();
		}
	}

	@Override
	public void onWeiboException(WeiboException e) {
		log("Auth exception : " + e.getMessage());
		WeiboSharer.loginListener.loginCancel();
	}

	@Override
	public void onCancel() {
		log("Auth cancel");
		WeiboSharer.loginListener.loginCancel();
	}
}
