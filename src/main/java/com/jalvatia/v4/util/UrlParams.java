package com.jalvatia.v4.util;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

/**
 * Reads "k1=v1&k2=v2" (a query or a "#pkg=..&dlappv=.." fragment) into a map of decoded values.
 */
public class UrlParams {
	public static Map<String, String> parse(String params) {
		Map<String, String> result = new HashMap<String, String>();
		if (params == null) {
			return result;
		}
		// Empty pairs from "&&" or a trailing '&' are skipped. Only the first '=' splits, so
		// "a=b=c" maps a to "b=c". A repeated key keeps its last value.
		for (String pair : params.split("&")) {
			if (pair.length() == 0) {
				continue;
			}
			int eq = pair.indexOf('=');
			if (eq == -1) {
				result.put(Uri.decode(pair), "");
			} else {
				result.put(Uri.decode(pair.substring(0, eq)), Uri.decode(pair.substring(eq + 1)));
			}
		}
		return result;
	}
}
