package com.brirolix.android.mobilegamerechargetool;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

/**
 * Base64 of the card server's replies.
 */
public class Base64Utils {

	/**
	 * Decodes Base64 text (line breaks allowed) read as UTF-8.
	 */
	public static byte[] decode(String str) throws UnsupportedEncodingException {
		// DEFAULT skips line breaks in the text. Text that is not Base64 throws
		// IllegalArgumentException.
		return Base64.decode(str.getBytes("UTF-8"), Base64.DEFAULT);
	}
}
