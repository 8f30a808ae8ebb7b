/*
 * STAND-IN for the Hailstone analytics (BI) SDK's entry point, an outside SDK that cannot be had.
 * It sends nothing: it records each call that org.cocos2dx.stats.StatsAdapter makes (in `calls`,
 * for a run to print or a test to assert) and logs it when logging is on.
 */
package com.jalvatia.hailstone;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HSInstance {
	private static final String TAG = "HSInstance";

	public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

	private static boolean logEnabled = false;
	private static HSAppInfo appInfo = null;

	public static void setIsLogEnabled(boolean enabled) {
		logEnabled = enabled;
		record("setIsLogEnabled " + enabled);
	}

	public static void initialized(HSAppInfo info) {
		appInfo = info;
		record("initialized " + info);
	}

	public static void startSession() {
		record("startSession " + (appInfo == null ? "(not initialized)" : appInfo.appId));
	}

	public static void userLogin(String userId, String userName) {
		record("userLogin " + userId + " " + userName);
	}

	public static void customEvent(String deviceId, String errorId, String logLevel, String data1, String data2) {
		record("customEvent " + deviceId + " " + errorId + " " + logLevel + " " + data1 + " " + data2);
	}

	private static void record(String call) {
		calls.add(call);
		if (logEnabled) {
			Log.d(TAG, call);
		}
	}
}
