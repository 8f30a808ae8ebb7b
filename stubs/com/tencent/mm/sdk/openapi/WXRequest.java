/*
 * STAND-IN for the WeChat SDK's requests, sent with WXApi.send: a share (a text and, or, a picture
 * file) or a payment of an order the pay server made.
 */
package com.tencent.mm.sdk.openapi;

public final class WXRequest {
	final String text;
	final String imagePath;
	final String orderId;

	private WXRequest(String text, String imagePath, String orderId) {
		this.text = text;
		this.imagePath = imagePath;
		this.orderId = orderId;
	}

	/** imagePath may be null for a text-only share. */
	public static WXRequest share(String text, String imagePath) {
		return new WXRequest(text, imagePath, null);
	}

	public static WXRequest pay(String orderId) {
		return new WXRequest(null, null, orderId);
	}
}
