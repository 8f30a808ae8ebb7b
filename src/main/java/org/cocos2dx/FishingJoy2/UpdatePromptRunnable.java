/*
 * Marks that an update is needed and shows the new-version prompt, using AutoUpdater.newUpdateLog
 * as its message. Yes goes to UpdateDownloadListener, which reaches DownloadManager through the
 * activity stored here. No goes to UpdateCancelListener. It must run on the UI thread.
 */
package org.cocos2dx.FishingJoy2;

import android.app.Activity;
import android.app.AlertDialog;

import org.cocos2dx.lib.PlatformWrapper;

class UpdatePromptRunnable implements Runnable {
    final FishingJoyAutoUpdateNotifier notifier;
    final Activity activity;

    UpdatePromptRunnable(FishingJoyAutoUpdateNotifier notifier,
        Activity activity) {
        this.notifier = notifier;
        this.activity = activity;
    }

    @Override
    public void run() {
        // Set before the dialog is shown, so the flag stays true even if the player declines.
        FishingJoyAutoUpdateNotifier.isNeedUpDate = true;
        AlertDialog dialog = new AlertDialog.Builder(PlatformWrapper.getActivity())   
            .setIcon(R.drawable.ic_launcher) 
            .setTitle(R.string.autoupdate_new_version_title)   
            .setPositiveButton(R.string.yes, new UpdateDownloadListener(this))   
            .setNegativeButton(R.string.no, new UpdateCancelListener(this))   
            .setMessage(org.cocos2dx.lib.AutoUpdater.newUpdateLog)   
            .create();
        dialog.show();
    }
}
