/*
 * STAND-IN for the old Facebook Android SDK's error type (com.facebook.android.FacebookError): an
 * error answer of Facebook (a refused sign-in or request); its message is the error text.
 */
package com.facebook.android;

public class FacebookError extends Exception {
	public FacebookError(String message) {
		super(message);
	}
}
