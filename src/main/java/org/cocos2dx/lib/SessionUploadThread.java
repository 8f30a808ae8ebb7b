/*
 * Sends the session report on a background thread. On status ok it clears every stored day and
 * calls refreshSessionData, which restarts the session timer and writes today's record as now&1&0.
 */
package org.cocos2dx.lib;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

final class SessionUploadThread extends Thread {
    final String url;
    final SharedPreferences preferences;
    
    SessionUploadThread(String url, SharedPreferences preferences) {
        this.url = url;
        this.preferences = preferences;
    }
    
    @Override
    public void run() {
        String result = "";
        try {
            result = HttpUtils.get(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (SessionReporter.isResponseOk(result)) {
            Editor edit = preferences.edit();
            edit.clear();
            edit.commit();
            SessionReporter.refreshSessionData();
        }
    }
}
