/*
 * Handler for the confirm button of the plain message dialog. It does nothing, so tapping it only
 * closes the dialog.
 */
package org.cocos2dx.FishingJoy2;

import android.content.DialogInterface;

class MessageDialogOkListener implements DialogInterface.OnClickListener {
    final MessageDialogRunnable parent;
    MessageDialogOkListener(MessageDialogRunnable parent) { this.parent = parent; }

    @Override
    public void onClick(DialogInterface dialog, int i) {
        return;
    }
}
