/*
 * Handles the yes button of the install prompt: it logs the choice and passes the current activity
 * and the stored apkFilePath to doInstallAction.
 */
package org.cocos2dx.FishingJoy2;

import android.app.Activity;
import android.content.DialogInterface;

import org.cocos2dx.lib.PlatformWrapper;

class InstallConfirmListener implements DialogInterface.OnClickListener {
    final InstallPromptRunnable parent;

    InstallConfirmListener(InstallPromptRunnable parent) { this.parent = parent; }

    @Override
    public void onClick(DialogInterface dialog, int i) {
        FishingJoyAutoUpdateNotifier.log("User clicked for install new version apk.");
        Activity activity = PlatformWrapper.getActivity();
        // UpdateDownloadListener sets apkFilePath when it begins a download.
        FishingJoyAutoUpdateNotifier.doInstallAction(activity, FishingJoyAutoUpdateNotifier.apkFilePath);
    }
}
