package com.jalvatia.v4.security;

import android.os.Bundle;

import com.jalvatia.engine.EngineConfig;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The "bt" parameter: MD5 (hex) of the parameters as "k=v" sorted by key and joined with "&",
 * followed by the app key, so the server can tell the request was not changed on the way.
 */
public class Signer {
	public static String sign(Bundle bundle) {
		List<String> keys = new ArrayList<String>(bundle.keySet());
		// Sorted, since Bundle order is not fixed and the same parameters must give the same
		// signature.
		Collections.sort(keys);
		StringBuilder text = new StringBuilder();
		for (String key : keys) {
			if (text.length() > 0) {
				text.append("&");
			}
			String value = bundle.getString(key);
			// Unlike toQuery, values are not encoded here; a null value counts as empty.
			text.append(key).append("=").append(value == null ? "" : value);
		}
		// The app key follows the last value with no separator.
		text.append(EngineConfig.appKey);
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.toString().getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// Two lowercase hex digits per byte: 32 characters for the 16 bytes of MD5.
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			// Either failure gives an empty signature rather than an exception.
			return "";
		} catch (java.io.UnsupportedEncodingException e) {
			return "";
		}
	}
}
