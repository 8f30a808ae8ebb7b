/*
 * STAND-IN for the Sina Weibo SDK's exception (com.sina.weibo.sdk.exception.WeiboException):
 * a failed sign-in or an error answer of the Weibo API; its message is the error text.
 */
package com.sina.weibo.sdk.exception;

public class WeiboException extends Exception {
	public WeiboException(String message) {
		super(message);
	}
}
