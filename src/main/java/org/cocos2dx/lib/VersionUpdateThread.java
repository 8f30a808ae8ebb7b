/*
 * Sends the version-update report on a background thread. versionCode is stored under VersionCode
 * only after the server answers ok, so checkIsUpdated keeps reporting the newer version until a
 * report succeeds.
 */
package org.cocos2dx.lib;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

final class VersionUpdateThread extends Thread {
    final String url;
    final SharedPreferences preferences;
    final int versionCode;
    
    VersionUpdateThread(String url, SharedPreferences preferences, int versionCode) {
        this.url = url;
        this.preferences = preferences;
        this.versionCode = versionCode;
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
            edit.putInt("VersionCode", this.versionCode);
            edit.commit();
        }
    }
}
