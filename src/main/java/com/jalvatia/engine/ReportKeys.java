/*
 * String keys for report fields: package, APK, URL, event, version name and version code, and
 * error or errors.
 */
package com.jalvatia.engine;

public class ReportKeys {
	public static String packageKey = "pkg";
	public static String apkKey = "apk";
	public static String urlKey = "url";
	public static String eventKey = "evt";
	public static String versionNameKey = "vern";
	public static String versionCodeKey = "verc";
	public static String errorKey = "err";
	public static String errorsKey = "errs";
}
