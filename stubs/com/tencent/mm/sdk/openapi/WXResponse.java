/*
 * STAND-IN for the WeChat SDK's answer to a request: its code and, for a payment, the order id.
 */
package com.tencent.mm.sdk.openapi;

public final class WXResponse {
	public static final int CODE_OK = 0;
	public static final int CODE_FAILED = -1;
	public static final int CODE_CANCEL = -2;

	public final int code;
	/** The order of a payment; null for a share. */
	public final String orderId;

	WXResponse(int code, String orderId) {
		this.code = code;
		this.orderId = orderId;
	}
}
