/*
 * Queries the update server on a background thread and reports a result code to
 * AutoUpdater.updateNotifier. On an ok status whose path matches this build's channel id, the new
 * version's name, code, download URL and log are first stored in AutoUpdater's static fields. Only
 * then is kResponseOK sent, so the notifier can read those fields.
 */
package org.cocos2dx.lib;

import org.json.JSONException;
import org.json.JSONObject;

final class CheckVersionThread extends Thread {
    final String url;
    
    CheckVersionThread(String url) {
        this.url = url;
    }
    
    @Override
    public void run() {
        String result = "";
        
        try {
            result = HttpUtils.get(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        AutoUpdater.logAutoUpdate("checkVersionResponse:"+result);
        
        // Only a null body counts as a connection failure. If HttpUtils.get throws, result stays
        // empty, and parsing the empty string reports kFormatError instead.
        if (result == null) {
            AutoUpdater.updateNotifier.onCheckVersionResponse(UpdateCallback.kConnectFail);
            return ;
        }
        
        try {
            JSONObject json = new JSONObject(result);
            String status = json.getString("status");
            // The status is compared ignoring case, so OK also passes; any other status gives
            // kUnknownError.
            if (status.compareToIgnoreCase("ok") == 0) {
                JSONObject data = json.getJSONObject("data");
                String version = data.getString("version");
                int versioncode = Integer.valueOf(data.getString("versioncode"));
                String downloadUrl = data.getString("url");
                String path = data.getString("path");
                String updatelog = data.getString("log");
                // A path that differs from the channel id reports a mismatch and stores none of
                // the version data.
                if (path.compareTo(NativeWrapper.getChannalIDString()) != 0) {
                    AutoUpdater.updateNotifier.onCheckVersionResponse(UpdateCallback.kPublisherMissMatch);
                }
                else {
                    AutoUpdater.newVersionName = version;
                    AutoUpdater.newVersionCode = versioncode;
                    AutoUpdater.newDownloadUrl = downloadUrl;
                    AutoUpdater.newUpdateLog = updatelog;
                    AutoUpdater.updateNotifier.onCheckVersionResponse(UpdateCallback.kResponseOK);
                }
            }
            else {
                AutoUpdater.updateNotifier.onCheckVersionResponse(UpdateCallback.kUnknownError);
            }
        } catch (JSONException e) {
            AutoUpdater.updateNotifier.onCheckVersionResponse(UpdateCallback.kFormatError);
        }
    }
}
