package com.jalvatia.v4.b;

import android.content.Context;

import com.cyledor.android.stats.CocoaData4SDK;

/**
 * The ad SDK's analytics/remote-config module: its calls, made under the ad SDK's own app key, are
 * handed on to the config/stats SDK (CocoaData4SDK), which stores the targets and config and syncs
 * them with the server.
 */
public class g {
	public static void init(Context context, String appKey) {
		CocoaData4SDK.init(context, appKey);
	}

	/**
	 * key is one of the TrackerKeys names.
	 */
	public static void setInfo(String appKey, String key, String value) {
		CocoaData4SDK.setTarget(appKey, key, value);
	}

	public static String getConfig(String appKey, String key, String defaultValue) {
		return CocoaData4SDK.getConfig(appKey, key, defaultValue);
	}

	public static void setConfigCallback(String appKey, ConfigCallback callback) {
		// Each call makes a new wrapper, so the same callback passed twice is never the same
		// listener object to the config SDK.
		CocoaData4SDK.addConfigListener(appKey, new CallbackListener(callback));
	}
}
