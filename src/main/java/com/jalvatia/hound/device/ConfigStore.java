package com.jalvatia.hound.device;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The hound module's private settings (device id, user agent), in preferences.
 */
public class ConfigStore {
	private final SharedPreferences prefs;

	public ConfigStore(Context context) {
		prefs = context.getSharedPreferences("hound_config", Context.MODE_PRIVATE);
	}

	public String getStringConfig(String key, String defaultValue) {
		return prefs.getString(key, defaultValue);
	}

	public void saveStringConfig(String key, String value) {
		// commit returns only after the write, so the value is on disk once this call ends.
		prefs.edit().putString(key, value).commit();
	}
}
