package org.cocos2dx.FishingJoy2;

import android.app.AlertDialog;

import org.cocos2dx.lib.PlatformWrapper;

class InstallPromptRunnable implements Runnable {
    final FishingJoyAutoUpdateNotifier notifier;
    InstallPromptRunnable(FishingJoyAutoUpdateNotifier fy) {notifier = fy; }

    @Override
    public void run() {
        AlertDialog dialog = new AlertDialog.Builder(PlatformWrapper.getActivity())   
            .setIcon(2130837639) 
            .setTitle(2131231098)   
            .setPositiveButton(2131231101, new InstallConfirmListener(this))   
            .setNegativeButton(2131231102, new InstallCancelListener(this))   
            .create();   

        AlertDialog mAlertDialog = dialog;
        mAlertDialog.show();
    }
}
