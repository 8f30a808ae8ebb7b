/*
 * Builds and shows the yes/no install prompt with the launcher icon and the install title. Yes
 * goes to InstallConfirmListener and no goes to InstallCancelListener. Because it creates a
 * dialog, it must run on the UI thread.
 */
package org.cocos2dx.FishingJoy2;

import android.app.AlertDialog;

import org.cocos2dx.lib.PlatformWrapper;

class InstallPromptRunnable implements Runnable {
    final FishingJoyAutoUpdateNotifier notifier;
    InstallPromptRunnable(FishingJoyAutoUpdateNotifier notifier) {this.notifier = notifier; }

    @Override
    public void run() {
        AlertDialog dialog = new AlertDialog.Builder(PlatformWrapper.getActivity())   
            .setIcon(R.drawable.ic_launcher) 
            .setTitle(R.string.autoupdate_install_title)   
            .setPositiveButton(R.string.yes, new InstallConfirmListener(this))   
            .setNegativeButton(R.string.no, new InstallCancelListener(this))   
            .create();   

        dialog.show();
    }
}
