/*
 * STAND-IN for the WeChat SDK's receiver of answers (see WXApi.send).
 */
package com.tencent.mm.sdk.openapi;

public interface WXResponseHandler {
	void onResponse(WXResponse response);
}
