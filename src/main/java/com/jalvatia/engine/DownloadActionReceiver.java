/*
 * Handles two broadcast actions for its download manager. A pending-finish broadcast launches the
 * named package if it is installed and has a launch intent, and otherwise installs the APK at
 * full_path. A progress-dismiss broadcast lowers the current request to LOW priority when its id
 * matches.
 */
package com.jalvatia.engine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalvatia.v4.util.Logger;

import java.io.File;

class DownloadActionReceiver extends BroadcastReceiver {
    final DownloadManager manager;

    DownloadActionReceiver(DownloadManager downloadManager) {
        super();
        manager = downloadManager;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Logger.info("CoCoAdSDK-DownloadManager", (new StringBuilder()).append("action:")
                .append(intent.getAction()).toString());
        if (action.equals(EngineConfig.actionDownloadFinishPending)) {
            String fullPath = intent.getStringExtra("full_path");
            String pkgName = intent.getStringExtra("pkg_name");
            Logger.info("CoCoAdSDK-DownloadManager", (new StringBuilder())
                    .append("pkgName:").append(pkgName).append(", full_path:")
                    .append(fullPath).toString());
            if (pkgName != null
                    && manager.getInstalledPackageInfo(pkgName) != null) {
                Intent launchIntent = manager.packageManager
                        .getLaunchIntentForPackage(pkgName);
                if (launchIntent != null) {
                    manager.context.startActivity(launchIntent);
                    return;
                }
            }
            // Reached when pkg_name is absent, the package is not installed, or it has no launch
            // intent. A null getPackageArchiveInfo result means the file does not parse as an APK,
            // so nothing is installed.
            File apkFile = new File(fullPath);
            if (apkFile.exists()
                    && manager.packageManager.getPackageArchiveInfo(fullPath, 0) != null) {
                manager.installApk(fullPath);
            }
        } else if (action.equals(EngineConfig.actionDownloadProgressDismiss)
                && manager.currentRequest != null) {
            // A missing id extra yields 0, which matches only a current request whose id is 0.
            int id = intent.getIntExtra("id", 0);
            if (id == manager.currentRequest.getId()) {
                manager.currentRequest.setPriority(Priority.LOW);
            }
        }
    }
}
