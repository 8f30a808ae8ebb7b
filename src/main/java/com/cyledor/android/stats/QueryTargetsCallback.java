package com.cyledor.android.stats;

import android.content.SharedPreferences;
import android.util.Log;

import java.util.Iterator;
import java.util.Map;

import org.apache.http.Header;

/**
 * Handles the answer of /target/query:
 * {"appId":"...", "timestamp":"...", "targets":{"targetId":{"key":"value", ...}, ...}}.
 * Stores the config of each target, remembers the timestamp for the next query and tells the
 * app's listener when a config came.
 */
final class QueryTargetsCallback extends TextResponseHandler {

    private final ConfigSyncManager owner;
    private final JsonMapper jsonMapper = new JsonMapper();

    QueryTargetsCallback(ConfigSyncManager owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString) {
        Log.d(ConfigSyncManager.LOG_TAG, "query targets statusCode=" + statusCode + " " + responseString);
        Map reply;
        try {
            // A malformed or non-object reply is logged and dropped, leaving the stored config and
            // timestamp untouched.
            reply = jsonMapper.fromJson(responseString, Map.class);
        } catch (RuntimeException e) {
            Log.e(ConfigSyncManager.LOG_TAG, "bad query reply: " + e);
            return;
        }
        String appId = (String) reply.get("appId");
        Map targets = (Map) reply.get("targets");

        // The timestamp is saved even when no targets came, so the next query starts from it.
        if (reply.get("timestamp") != null) {
            SharedPreferences.Editor editor = owner.edit();
            // Stored as text, e.g. a numeric 123 becomes "123".
            editor.putString("timestamp", String.valueOf(reply.get("timestamp")));
            editor.commit();
        }

        // An empty targets map changes no config and tells no listener.
        if (appId == null || targets == null || targets.isEmpty()) {
            return;
        }
        Iterator iter = targets.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry target = (Map.Entry) iter.next();
            // Each target is turned back into JSON text because ConfigStore stores text; targets
            // missing from the reply keep their old config.
            owner.putConfig(appId, target.getKey().toString(), jsonMapper.toJson(target.getValue()));
        }

        // Told once per reply, after every target is stored, and looked up by the appId the reply
        // names.
        CocoaConfigListener listener = owner.listeners.get(appId);
        if (listener != null) {
            listener.onConfigChanged();
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        // Only logged; the stored config stays as it was.
        Log.d(ConfigSyncManager.LOG_TAG, "query targets failed statusCode=" + statusCode + " " + throwable);
    }
}
