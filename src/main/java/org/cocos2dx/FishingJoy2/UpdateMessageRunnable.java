package org.cocos2dx.FishingJoy2;

import android.app.AlertDialog;

import org.cocos2dx.lib.PlatformWrapper;

class UpdateMessageRunnable implements Runnable {
    final FishingJoyAutoUpdateNotifier notifier;
    final String message;
    UpdateMessageRunnable(FishingJoyAutoUpdateNotifier fy, String msg) {notifier = fy; message = msg; }

    @Override
    public void run() {
        AlertDialog dialog = new AlertDialog.Builder(PlatformWrapper.getActivity())   
            .setIcon(2130837639) 
            .setTitle(2131231099)   
            .setMessage(message)
            .setPositiveButton(2131231100, new UpdateMessageOkListener(this))   
            .create();   
        AlertDialog mAlertDialog = dialog;
        mAlertDialog.show();
    }
}
