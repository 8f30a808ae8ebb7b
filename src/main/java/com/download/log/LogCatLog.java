/*
 * Forwards log calls to android.util.Log only while ConfigUtil.isDebug is true and both tag and
 * message are non-null; any other call is dropped. The Throwable overloads log only the
 * exception's message. The static debug flag is false until ConfigUtil.initial sets it, so calls
 * made before that log nothing.
 */
package com.download.log;

import android.util.Log;

import com.download.util.ConfigUtil;

/**
 * LOG类
 */
public class LogCatLog {

	public static void d(String tag, String msg) {
		if (ConfigUtil.isDebug() && tag != null && msg != null)
			Log.d(tag, msg);
	}

	public static void e(String tag, String msg) {
		if (ConfigUtil.isDebug() && tag != null && msg != null)
			Log.e(tag, msg);
	}

	public static void e(String tag, String msg, Throwable tr) {
		if (ConfigUtil.isDebug() && tag != null && msg != null)
			Log.e(tag, msg, tr);
	}

	public static void e(String tag, Throwable tr) {
		// A null throwable logs an empty message. A throwable whose getMessage returns null passes
		// null on, and the null check in e(String, String) then drops it.
		LogCatLog.e(tag, tr == null ? "" : tr.getMessage());
	}

	public static void i(String tag, String msg) {
		if (ConfigUtil.isDebug() && tag != null && msg != null)
			Log.i(tag, msg);
	}

	public static void printStackTraceAndMore(Throwable e) {
		// Unlike the other methods, this prints whether or not debug is on, and a null argument
		// throws NullPointerException.
		e.printStackTrace();
	}

	public static void v(String tag, String msg) {
		if (ConfigUtil.isDebug() && tag != null && msg != null)
			Log.v(tag, msg);
	}

	public static void w(String tag, String msg) {
		if (ConfigUtil.isDebug() && tag != null && msg != null)
			Log.w(tag, msg);
	}

	public static void w(String tag, Throwable tr) {
		LogCatLog.w(tag, tr == null ? "" : tr.getMessage());
	}
}
