/*
 * Polls a server for the configuration targets of every app that has registered a listener. A
 * SyncTask posted on a main-looper Handler calls syncAll again and again. Both syncAll and syncApp
 * go through shouldSync, which throttles requests using a last-sync time kept in the
 * cocoa_data_config preferences. After that check, queryTargets posts each app's target group to
 * /target/query. The intervals and the startup counter are static and shared by the single
 * instance from getInstance.
 */
package com.cyledor.android.stats;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ConfigSyncManager {

    final static String LOG_TAG = "CocoaConfig " + ConfigSyncManager.class.getSimpleName();

    // 主动拉取的间隔,默认15分钟
    static int syncInterval = 1000 * 60 * 15;

    // 两次拉取之间的最小间隔
    private static int cooldownInterval = 1000 * 60;

    // 从start开始后的拉取次数
    private static int startupChecks = 0;

    private static ConfigSyncManager instance = null;

    private ConfigStore configStore = null;
    private Context context = null;

    Handler handler = null;

    // 轮询的定时任务
    private Runnable syncTask = new SyncTask(this);

    // appId->listener的映射关系
    Map<String, CocoaConfigListener> listeners = new HashMap<String, CocoaConfigListener>();

    static {
        // Debug builds poll every 5 seconds with a 1 second cooldown, instead of 15 minutes and 1
        // minute.
        if (CocoaData.DEBUG) {
            syncInterval = 5000;
            cooldownInterval = 1000 * 1;
            Log.d(LOG_TAG, "use debug interval:" + syncInterval);
        }
    }

    // 私有构造函数,开启延时2000毫秒主线程轮询任务
    private ConfigSyncManager(Context context) {
        this.context = context;
        this.configStore = ConfigStore.getInstance(context);
        this.handler = new Handler(Looper.getMainLooper());
        // The syncTask field is initialised before this body runs, so the first poll fires 2000 ms
        // after construction and then reschedules itself.
        this.handler.postDelayed(this.syncTask, 2000);
    }

    // 获取单例
    protected static ConfigSyncManager getInstance(Context context) {
        // The context is used only on the first call; later callers get the existing instance
        // whatever context they pass.
        if (instance == null) {
            instance = new ConfigSyncManager(context);
        }
        return instance;
    }

    protected static void setSyncInterval(int interval) {
        Log.d(LOG_TAG, "use custom interval:" + interval);
        // SyncTask reads syncInterval each time it reschedules, so a new value applies from the
        // next poll onwards.
        syncInterval = interval;
    }

    // 拉取target的HTTP请求逻辑
    private void queryTargets(final String appId) {

        Map info = configStore.getAppInfo();
        String appIdentifier = (String) info.get("appIdentifier");

        // 已保存的targetGroup
        Map targetGroup = configStore.getTargets(appId);

        // targetGroup中的appIdentifier优先
        String appIdentifierInTarget = (String) targetGroup.get(CocoaData4SDK.TargetKeys.appIdentifier.name());
        if (appIdentifierInTarget != null) {
            appIdentifier = appIdentifierInTarget;
        }

        // 去除appIdentifier元素
        targetGroup = configStore.getTargets(appId);
        // Removed so that appIdentifier is sent once as its own parameter rather than also inside
        // targetGroup.
        targetGroup.remove(CocoaData4SDK.TargetKeys.appIdentifier.name());

        RequestParams params = new RequestParams();
        params.put("appId", appId);
        params.put("timestamp", prefs().getString("timestamp", ""));
        params.put("sdk_version", "1.0.0");
        params.put("appIdentifier", appIdentifier);
        params.put("targetGroup", targetGroup);

        ConfigApiClient.postParams("/target/query",
                                   params,
                                   new QueryTargetsCallback(this));
    }

    // 判断是否需要拉取
    private boolean shouldSync() {

        boolean sync = true;

        // 当前时间
        final long now = System.currentTimeMillis();

        // 上次拉取时间
        final long lastSyncTime = prefs().getLong("sync_time", 0);

        // The first three checks after the class loads always sync and ignore the cooldown; the
        // counter is static and never resets.
        if (startupChecks < 3) {
            startupChecks++;
        } else if (lastSyncTime != 0) {
            try {
                // Example with the 60000 ms cooldown: last sync at 100000 and now at 150000 gives
                // 50000, which is not above the cooldown, so the sync is skipped.
                if (now - lastSyncTime <= cooldownInterval) {
                    sync = false;
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
                sync = false;
            }
            Log.d(LOG_TAG, "sync=" + (sync ? "true" : "false"));

        }
        // The time is stored only when a sync goes ahead, so skipped checks do not push the
        // cooldown window forward.
        if (sync) {
            SharedPreferences.Editor editor = edit();
            editor.putLong("sync_time", now);
            editor.commit();
        }

        return sync;
    }

    protected final void syncAll() {

        // One throttle check covers all apps, so either every registered appId is queried or none
        // is.
        if (shouldSync()) {
            Iterator iter = listeners.keySet().iterator();
            while (iter.hasNext()) {
                String appId = iter.next().toString();
                Log.d(LOG_TAG, "sync timer appId = " + appId);
                queryTargets(appId);
            }
        }
    }

    protected final void syncApp(String appId) {

        if (shouldSync()) {
            queryTargets(appId);
        }
    }

    protected final void addListener(String appId, CocoaConfigListener listener) {

        // A second listener for the same appId replaces the first, and the appId joins the set
        // that syncAll polls.
        listeners.put(appId, listener);

        Iterator iter = listeners.keySet().iterator();
        while (iter.hasNext()) {
            Log.d(LOG_TAG, "add listener for appId=" + iter.next().toString());
        }
    }

    protected final void putConfig(String appId, String targetId, String json) {
        configStore.putConfig(appId, targetId, json);
    }

    protected final SharedPreferences.Editor edit() {
        return prefs().edit();
    }

    protected final SharedPreferences prefs() {
        return context.getSharedPreferences("cocoa_data_config", Context.MODE_PRIVATE);
    }

    protected final void stopTimer() {
        this.handler.removeCallbacks(this.syncTask);
    }
}
