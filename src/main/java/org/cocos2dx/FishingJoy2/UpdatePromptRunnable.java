package org.cocos2dx.FishingJoy2;

import android.app.Activity;
import android.app.AlertDialog;

import org.cocos2dx.lib.PlatformWrapper;

class UpdatePromptRunnable implements Runnable {
    final FishingJoyAutoUpdateNotifier notifier;
    final Activity activity;

    UpdatePromptRunnable(FishingJoyAutoUpdateNotifier fy,
        Activity act) {
        notifier = fy;
        activity = act;
    }

    @Override
    public void run() {
        FishingJoyAutoUpdateNotifier.isNeedUpDate = true;
        AlertDialog dialog = new AlertDialog.Builder(PlatformWrapper.getActivity())   
            .setIcon(2130837639) 
            .setTitle(2131231094)   
            .setPositiveButton(2131231101, new UpdateDownloadListener(this))   
            .setNegativeButton(2131231102, new UpdateCancelListener(this))   
            .setMessage(org.cocos2dx.lib.AutoUpdater.newUpdateLog)   
            .create();
        AlertDialog mAlertDialog = dialog;
        mAlertDialog.show();
    }
}
