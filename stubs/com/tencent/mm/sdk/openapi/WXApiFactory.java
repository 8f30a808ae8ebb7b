/*
 * STAND-IN for the WeChat SDK's entry point: makes the API object (WXApi) of an app id.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public final class WXApiFactory {
	private WXApiFactory() {
	}

	public static WXApi createApi(Context context, String appId) {
		return new WXApi(context, appId);
	}
}
