package com.cyledor.android.stats;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;

/**
 * The face of the config/stats SDK for an SDK that carries it under its own app key: each call
 * names the appId. init starts the config sync and the statistics session of that app.
 */
public class CocoaData4SDK {

    static final String LOG_TAG = "CocoaConfig " + CocoaData4SDK.class.getSimpleName();

    // target的键,由setTarget写入,随/target/query发送
    public enum TargetKeys {
        appIdentifier, appVersion, channel
    }

    private static Context context = null;

    // appId->该app的监听者
    private static HashMap<String, ConfigListenerList> apps = new HashMap<String, ConfigListenerList>();

    public static synchronized void init(Context ctx, String appId) {
        Log.d(LOG_TAG, "init appId=" + appId);
        // Only the application context is kept, so an Activity passed in is not held.
        context = ctx.getApplicationContext();
        // 第一个启动的app即CocoaData读取的app
        if (CocoaData.appId == null) {
            CocoaData.appId = appId;
        }
        // The sync manager holds one ConfigListenerList per appId; listeners added later, even
        // after init, join that same list.
        ConfigSyncManager.getInstance(context).addListener(appId, listenersOf(appId));
        EventStatistics.startSession(appId, context);
    }

    public static void setTarget(String appId, String key, String value) {
        // Needs init to have run first: with a null context no first ConfigStore can be made.
        ConfigStore.getInstance(context).putTarget(appId, key, value);
    }

    public static String getConfig(String appId, String key, String defaultValue) {
        String value = ConfigStore.getInstance(context).getConfig(appId, key);
        return value == null ? defaultValue : value;
    }

    public static synchronized void addConfigListener(String appId, CocoaConfigListener listener) {
        listenersOf(appId).add(listener);
    }

    /**
     * Callers must hold the class lock, since the HashMap does no locking of its own.
     */
    private static ConfigListenerList listenersOf(String appId) {
        ConfigListenerList list = apps.get(appId);
        if (list == null) {
            list = new ConfigListenerList();
            apps.put(appId, list);
        }
        return list;
    }
}
