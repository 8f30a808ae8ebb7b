package org.cocos2dx.lib;

import android.util.Base64;

/**
 * Turns raw bytes into one line of text that carries no comma, so it can sit in a
 * comma-separated payload.
 */
public class ByteEncoder {
	public static String encode(byte[] bytes) {
		// NO_WRAP leaves out the line breaks the default mode adds every 76 characters. The Base64
		// alphabet itself has no comma.
		return Base64.encodeToString(bytes, Base64.NO_WRAP);
	}
}
