package com.jalvatia.hound.monitor;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Settings of the archive monitor (app id, version, Wi-Fi MAC, APK paths by package, prompt
 * counters by file name), in preferences.
 */
public class ScanConfig {
	private static ScanConfig instance = null;
	private final SharedPreferences prefs;

	public ScanConfig(Context context) {
		prefs = context.getSharedPreferences("hound_scan", Context.MODE_PRIVATE);
	}

	public static synchronized ScanConfig getInstance(Context context) {
		if (instance == null) {
			instance = new ScanConfig(context.getApplicationContext());
		}
		return instance;
	}

	public String getString(String key, String defaultValue) {
		return prefs.getString(key, defaultValue);
	}

	public void setString(String key, String value) {
		prefs.edit().putString(key, value).commit();
	}

	public int getInt(String key, int defaultValue) {
		return prefs.getInt(key, defaultValue);
	}

	public void setInt(String key, int value) {
		prefs.edit().putInt(key, value).commit();
	}

	public void remove(String key) {
		prefs.edit().remove(key).commit();
	}
}
