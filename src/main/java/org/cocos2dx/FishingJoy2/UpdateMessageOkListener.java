/*
 * Handler for the confirm button of the update error dialog. It does nothing, so tapping it only
 * closes the dialog.
 */
package org.cocos2dx.FishingJoy2;

import android.content.DialogInterface;

class UpdateMessageOkListener implements DialogInterface.OnClickListener {
    final UpdateMessageRunnable parent;
    UpdateMessageOkListener(UpdateMessageRunnable parent) { this.parent = parent; }

    @Override
    public void onClick(DialogInterface dialog, int i) {
        return;
    }
}
