package com.download.util;

/**
 * 字符串工具类
 */
public class StringUtils {

	/**
	 * null or ""
	 */
	public static boolean isEmpty(String str) {
		// Whitespace counts as content, so " " is not empty.
		return str == null || str.length() == 0;
	}
}
