/*
 * STAND-IN for the Sina Weibo SDK's single sign-on through the Weibo client app
 * (com.sina.weibo.sdk.auth.sso.SsoHandler). There is no Weibo client here, so it signs in the way
 * the SDK does without one: through the web sign-in of the WeiboAuth it was given.
 */
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class SsoHandler {
	private final WeiboAuth weiboAuth;

	public SsoHandler(Activity activity, WeiboAuth weiboAuth) {
		this.weiboAuth = weiboAuth;
	}

	public void authorize(WeiboAuthListener listener) {
		weiboAuth.anthorize(listener);
	}

	/** Takes the client app's answer; no client app is started here, so there is none to take. */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
