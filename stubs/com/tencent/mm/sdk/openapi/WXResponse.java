/*
 * STAND-IN for the WeChat SDK's answer to a request: its code.
 */
package com.tencent.mm.sdk.openapi;

public final class WXResponse {
	public static final int CODE_OK = 0;
	public static final int CODE_FAILED = -1;
	public static final int CODE_CANCEL = -2;

	public final int code;

	WXResponse(int code) {
		this.code = code;
	}
}
