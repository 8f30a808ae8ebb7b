/*
 * Handles the no button of the install prompt. It only logs the choice and starts no install.
 */
package org.cocos2dx.FishingJoy2;

import android.content.DialogInterface;

class InstallCancelListener implements DialogInterface.OnClickListener {
    final InstallPromptRunnable parent;
    InstallCancelListener (InstallPromptRunnable parent) { this.parent = parent; }

    @Override
    public void onClick(DialogInterface dialog, int i) {
        FishingJoyAutoUpdateNotifier.log("User clicked for cancel installition of new version apk.");
    }
}
