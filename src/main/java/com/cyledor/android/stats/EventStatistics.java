/*
 * Records analytics events for an app and uploads them as JSON to /statistics/report through
 * ConfigApiClient. startSession must run first: it sets the shared appContext that the view and
 * storage methods use, records a cocoa_start event, and uploads the whole stored history list in
 * one request. The track methods post single events at once and fall back to appending them to
 * that history when the post fails or the reply is not 200. View begin times are kept as per-view
 * entries in the cocoa_data_statistics preferences and become cocoa_view history events when the
 * view ends, so stored history is sent only on the next startSession.
 */
package com.cyledor.android.stats;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;

public class EventStatistics {
    static final String LOG_TAG = "CocoaConfig_" + EventStatistics.class.getSimpleName();

    // Context等资源
    private static Context appContext = null;

    private static JsonMapper jsonMapper = new JsonMapper();

    /**
     * Wraps one event with the app id, SDK version, and the app, device and local info from
     * ConfigStore; the context passed here is used only to reach ConfigStore.
     */
    private static Map<String, Object> buildPayload(String appId, HashMap<String, Object> event, Context context) {

        Map<String, Object> payload = new HashMap<String, Object>();
        payload.put("appId", appId);
        payload.put("event", event);
        payload.put("sdk_version", "1.0.0");
        payload.put("app", ConfigStore.getInstance(context).getAppInfo());
        payload.put("device", ConfigStore.getInstance(context).getDeviceInfo());
        payload.put("local", ConfigStore.getInstance(context).getLocalInfo());

        return payload;
    }

    // 记录界面启动,cocoa_activity,Activity开始
    protected static void beginActivity(String appId) {
        // Activity timing reuses the view mechanism under the fixed view name cocoa_activity, so
        // each call pairs with endActivity.
        beginView(appId, "cocoa_activity");
    }

    // 当程序启动时传送"cocoa_start"事件，以及上一次会话的打开界面信息
    protected static void startSession(String appId, Context context) {

        appContext = context;

        // 启动事件
        final HashMap<String, Object> startEvent = new HashMap<String, Object>();
        startEvent.put("eventId", "cocoa_start");
        startEvent.put("timestamp", System.currentTimeMillis());
        // Not posted directly: the start event is appended to history, so the history read just
        // below already contains it and goes out in the same upload.
        sendPayload(buildPayload(appId, startEvent, context), false);

        // 历史界面打开事件
        final String historyKey = historyKey(appId);
        final SharedPreferences sharedPreferences = appContext.getSharedPreferences("cocoa_data_statistics",
                                                                                    Context.MODE_PRIVATE);
        final String prevJson = sharedPreferences.getString(historyKey, null);
        // Nothing is uploaded when there is no stored history or only blank text.
        if (prevJson != null && prevJson.trim().length() > 0) {

            // history is the snapshot being uploaded; its size decides how much of the stored list
            // is removed once the server accepts it.
            List<Object> history = jsonMapper.fromJson(prevJson, ArrayList.class);

            Map<String, Object> historyPayload = new HashMap<String, Object>();
            historyPayload.put("appId", appId);
            historyPayload.put("history", history);
            historyPayload.put("timestamp", System.currentTimeMillis());
            historyPayload.put("sdk_version", "1.0.0");
            historyPayload.put("app", ConfigStore.getInstance(appContext).getAppInfo());
            historyPayload.put("device", ConfigStore.getInstance(appContext).getDeviceInfo());
            historyPayload.put("local", ConfigStore.getInstance(appContext).getLocalInfo());
            try {
                // The history list goes in one JSON body, together with fresh app, device and
                // local info and the current time.
                HttpEntity httpEntity = new StringEntity(jsonMapper.toJson(historyPayload), "UTF-8");
                ConfigApiClient.postJson(appContext,
                                         "/statistics/report",
                                         httpEntity,
                                         new BinaryResponseHandler() {
                                             @Override
                                             public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
                                                 Log.d(LOG_TAG, "HTTP history onSuccess statusCode = " + statusCode);
                                                 if (statusCode == 200) {
                                                     // 只删除已上传的事件,上传期间存入的事件留待下次
                                                     List<Object> nowList = jsonMapper.fromJson(sharedPreferences.getString(historyKey, "[]"),
                                                                                                ArrayList.class);
                                                     SharedPreferences.Editor editor = sharedPreferences.edit();
                                                     // Example: 3 events were uploaded and 5 are stored
                                                     // now, so the 2 added during the upload, at indexes
                                                     // 3 and 4, are kept.
                                                     if (nowList.size() > history.size()) {
                                                         editor.putString(historyKey,
                                                                          jsonMapper.toJson(nowList.subList(history.size(), nowList.size())));
                                                     } else {
                                                         // No newer events arrived, so the key is dropped and
                                                         // the next storeEvent starts a fresh list.
                                                         editor.remove(historyKey);
                                                     }
                                                     editor.commit();
                                                 }
                                             }

                                             @Override
                                             public void onFailure(int statusCode,
                                                                    Header[] headers,
                                                                    byte[] binaryData,
                                                                    Throwable error) {
                                                 // On failure the stored history is left untouched
                                                 // and is uploaded again by the next startSession.
                                                 Log.d(LOG_TAG, "HTTP history onFailure");
                                             }

                                         });
            } catch (Exception e) {
                Log.e(LOG_TAG, "HttpEntity error:" + e.getMessage());
            }
        }
    }

    // 发送一条事件
    protected static void trackEvent(String appId, Context context, String cocoaEvent) {
        // Immediate send; if the post fails or the reply is not 200, the event is appended to
        // history instead.
        HashMap<String, Object> event = new HashMap<String, Object>();
        event.put("eventId", cocoaEvent);
        event.put("timestamp", System.currentTimeMillis());
        sendPayload(buildPayload(appId, event, context), true);
    }

    // 发送一条事件
    protected static void trackEventWithLabel(String appId,
                                              Context context,
                                              String cocoaEvent,
                                              String label) {
        HashMap<String, Object> event = new HashMap<String, Object>();
        event.put("eventId", cocoaEvent);
        event.put("eventLabel", label);
        event.put("timestamp", System.currentTimeMillis());
        sendPayload(buildPayload(appId, event, context), true);

    }

    // 发送一条标签事件
    protected static void trackLabeledEvent(String appId,
                                            Context context,
                                            String cocoaEvent,
                                            String label,
                                            HashMap<String, String> attributes) {
        HashMap<String, Object> event = new HashMap<String, Object>();
        event.put("eventId", cocoaEvent);
        event.put("eventLabel", label);
        event.put("eventProperties", attributes);
        event.put("timestamp", System.currentTimeMillis());
        sendPayload(buildPayload(appId, event, context), true);

    }

    // 发送一条非标签事件
    protected static void trackEventWithProperties(String appId,
                                                   Context context,
                                                   String cocoaEvent,
                                                   HashMap<String, String> attributes) {
        HashMap<String, Object> event = new HashMap<String, Object>();
        event.put("eventId", cocoaEvent);
        event.put("eventProperties", attributes);
        event.put("timestamp", System.currentTimeMillis());
        sendPayload(buildPayload(appId, event, context), true);
    }

    // 记录界面启动时间
    protected static void beginView(String appId, String viewName) {
        // The key is appId_viewName, so starting the same view again before it ends overwrites the
        // earlier start time.
        String key = viewKey(appId, viewName);
        Map<String, String> info = new HashMap<String, String>();
        // Stored as a string of epoch milliseconds inside a one-entry JSON object, which endView
        // later extends.
        info.put("viewBegin", String.valueOf(System.currentTimeMillis()));
        SharedPreferences.Editor editor = appContext.getSharedPreferences("cocoa_data_statistics",
                                                                          Context.MODE_PRIVATE).edit();
        editor.putString(key, jsonMapper.toJson(info));
        editor.commit();
    }

    private static void sendPayload(final Map<String, Object> payload, boolean sendNow) {
        // With sendNow false, or when building the entity throws, the event skips the network and
        // is only stored.
        if (sendNow) {
            try {
                HttpEntity httpEntity = new StringEntity(jsonMapper.toJson(payload), "UTF-8");
                ConfigApiClient.postJson(appContext,
                                         "/statistics/report",
                                         httpEntity,
                                         new BinaryResponseHandler() {

                                             @Override
                                             public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
                                                 Log.d(LOG_TAG, "HTTP event onSuccess statusCode = " + statusCode);
                                                 // The server replied, but not with 200, so the event
                                                 // is kept for the next history upload.
                                                 if (statusCode != 200) {
                                                     storeEvent((String) payload.get("appId"),
                                                                (HashMap<String, Object>) payload.get("event"));
                                                 }
                                             }

                                             @Override
                                             public void onFailure(int statusCode,
                                                                    Header[] headers,
                                                                    byte[] binaryData,
                                                                    Throwable error) {
                                                 Log.d(LOG_TAG, "HTTP event onFailure statusCode=" + statusCode);
                                                 storeEvent((String) payload.get("appId"),
                                                            (HashMap<String, Object>) payload.get("event"));
                                             }

                                         });
                // Returning here keeps a queued post from also being stored by the line below;
                // storing then happens only from the callbacks.
                return;
            } catch (Exception e) {
                Log.e(LOG_TAG, "HttpEntity error:" + e.getMessage());
            }
        }
        // Only the appId and event map are stored, not the wrapping payload; the app, device and
        // local info is rebuilt when history is sent.
        storeEvent((String) payload.get("appId"), (HashMap<String, Object>) payload.get("event"));
    }

    // 记录界面结束的事件，cocoa_activity,Activity关闭
    protected static void endActivity(String appId) {
        endView(appId, "cocoa_activity");
    }

    // 记录界面结束的事件并存入历史
    protected static void endView(String appId, String viewName) {
        String key = viewKey(appId, viewName);
        SharedPreferences sharedPreferences = appContext.getSharedPreferences("cocoa_data_statistics",
                                                                              Context.MODE_PRIVATE);
        final String prevJson = sharedPreferences.getString(key, null);
        // Without a recorded begin there is no duration to report, so an unmatched end does
        // nothing.
        if (prevJson == null || prevJson.trim().length() == 0) {
            return;
        }

        // Carries viewBegin from beginView; viewEnd and viewName are added so the event holds both
        // times.
        Map<String, String> viewInfo = jsonMapper.fromJson(prevJson, HashMap.class);
        viewInfo.put("viewEnd", String.valueOf(System.currentTimeMillis()));
        viewInfo.put("viewName", viewName);
        // 界面结束事件
        HashMap<String, Object> event = new HashMap<String, Object>();
        event.put("eventId", "cocoa_view");
        event.put("eventProperties", viewInfo);
        event.put("timestamp", System.currentTimeMillis());

        // View events are only stored, never posted here; they reach the server with the next
        // startSession's history upload.
        storeEvent(appId, event);

        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Removing the start entry makes a repeated endView for the same view a no-op.
        editor.remove(key);
        editor.commit();
    }

    /**
     * Read-modify-write of the whole JSON list under appId_history: parse the stored array or
     * start empty, append one event, then write everything back.
     */
    private static void storeEvent(String appId, HashMap<String, Object> event) {
        final String historyKey = historyKey(appId);
        final SharedPreferences sharedPreferences = appContext.getSharedPreferences("cocoa_data_statistics",
                                                                                    Context.MODE_PRIVATE);
        String prevJson = sharedPreferences.getString(historyKey, null);
        List<Object> prevList = null;
        if (prevJson != null) {
            prevList = jsonMapper.fromJson(prevJson, ArrayList.class);
        } else {
            prevList = new ArrayList<Object>();
        }
        // Duplicate events are not merged; each call adds one entry, so the list grows until an
        // accepted history upload trims it.
        prevList.add(event);
        prevJson = jsonMapper.toJson(prevList);

        final SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(historyKey, prevJson);
        editor.commit();
    }

    private static String historyKey(String appId) {
        return appId + "_history";
    }

    private static String viewKey(String appId, String viewName) {
        // Shares the preferences file with history; for example, view cocoa_activity of app a1 is
        // stored under a1_cocoa_activity.
        return appId + "_" + viewName;
    }
}
