/*
 * STAND-IN for the old Facebook Android SDK's sign-in dialog failure (com.facebook.android.DialogError).
 * Only a type here: the stand-in's sign-in shows no dialog, so none fails.
 */
package com.facebook.android;

public class DialogError extends Exception {
	public DialogError(String message) {
		super(message);
	}
}
