package com.cyledor.android.stats;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Keeps, per appId, the targets an app declared (appIdentifier, appVersion, channel...) and the
 * config that the server sent for each of its targets; also gives the app, device and locale facts
 * sent with the statistics.
 */
final class ConfigStore {

    private static ConfigStore instance = null;

    private final Context context;
    private final JsonMapper jsonMapper = new JsonMapper();

    private ConfigStore(Context context) {
        // The application context is kept, so no Activity is held by this singleton.
        this.context = context.getApplicationContext();
    }

    /**
     * The first context wins; contexts passed on later calls are ignored.
     */
    static synchronized ConfigStore getInstance(Context context) {
        if (instance == null) {
            instance = new ConfigStore(context);
        }
        return instance;
    }

    Map<String, String> getAppInfo() {
        Map<String, String> info = new HashMap<String, String>();
        info.put("appIdentifier", context.getPackageName());
        try {
            info.put("appVersion", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
        } catch (Exception e) {
            // An unreadable version is sent as an empty string, so the key is always present.
            info.put("appVersion", "");
        }
        return info;
    }

    Map<String, String> getDeviceInfo() {
        Map<String, String> info = new HashMap<String, String>();
        info.put("model", Build.MODEL);
        info.put("os", "android");
        info.put("osVersion", Build.VERSION.RELEASE);
        return info;
    }

    Map<String, String> getLocalInfo() {
        Map<String, String> info = new HashMap<String, String>();
        info.put("language", Locale.getDefault().getLanguage());
        info.put("country", Locale.getDefault().getCountry());
        info.put("timezone", TimeZone.getDefault().getID());
        return info;
    }

    // 已保存的target,每次返回新的Map
    synchronized Map<String, String> getTargets(String appId) {
        // Each appId has its own keys, e.g. appId "a1" uses "a1_targets" and "a1_configs".
        return read(appId + "_targets");
    }

    synchronized void putTarget(String appId, String key, String value) {
        Map<String, String> targets = getTargets(appId);
        // Read, change and write under the same lock; putting an existing key replaces its value.
        targets.put(key, value);
        write(appId + "_targets", targets);
    }

    // 保存某个target下发的配置(JSON对象)
    synchronized void putConfig(String appId, String targetId, String json) {
        Map<String, Object> configs = read(appId + "_configs");
        // The new config replaces the whole previous map of this target. Text that is not a JSON
        // object makes this throw, and nothing is written.
        configs.put(targetId, jsonMapper.fromJson(json, HashMap.class));
        write(appId + "_configs", configs);
    }

    // 按target的保存顺序查找配置项,没有时返回null
    synchronized String getConfig(String appId, String key) {
        // The first stored target holding the key wins. With {t1:{a:1}, t2:{a:2,b:3}}, key a gives
        // "1" and key b gives "3".
        Iterator<Object> iter = read(appId + "_configs").values().iterator();
        while (iter.hasNext()) {
            Map config = (Map) iter.next();
            if (config != null && config.get(key) != null) {
                return String.valueOf(config.get(key));
            }
        }
        return null;
    }

    // 以JSON保存的Map,保持保存时的顺序;没有时为空Map
    private <V> Map<String, V> read(String name) {
        String json = prefs().getString(name, null);
        if (json == null) {
            return new LinkedHashMap<String, V>();
        }
        // HashMap.class fits because the mapper returns a LinkedHashMap; a stored value that is
        // not a JSON object fails the cast.
        return jsonMapper.fromJson(json, HashMap.class);
    }

    private void write(String name, Map<String, ?> map) {
        SharedPreferences.Editor editor = prefs().edit();
        editor.putString(name, jsonMapper.toJson(map));
        // commit writes before returning, and callers hold the lock, so read-modify-write steps in
        // this process never interleave.
        editor.commit();
    }

    private SharedPreferences prefs() {
        // One file for all appIds; the appId prefix of each key keeps them apart.
        return context.getSharedPreferences("cocoa_data_config", Context.MODE_PRIVATE);
    }
}
