/*
 * Handles the no button of the new-version prompt: it clears the shared downloading flag and logs
 * the choice.
 */
package org.cocos2dx.FishingJoy2;

import android.content.DialogInterface;

class UpdateCancelListener implements DialogInterface.OnClickListener {
    final UpdatePromptRunnable parent;
    UpdateCancelListener(UpdatePromptRunnable parent) { this.parent = parent; }

    @Override
    public void onClick(DialogInterface dialog, int i) {
        FishingJoyAutoUpdateNotifier.downloading = false;
        FishingJoyAutoUpdateNotifier.log("User clicked for cancel downloadApk.");
    }
}
