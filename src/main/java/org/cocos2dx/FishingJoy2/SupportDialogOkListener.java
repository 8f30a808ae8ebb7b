/*
 * Handles the stay button of the support confirmation. It does nothing, so only the confirmation
 * closes and the feedback dialog remains.
 */
package org.cocos2dx.FishingJoy2;

import android.content.DialogInterface;

class SupportDialogOkListener implements DialogInterface.OnClickListener {
    final SupportDialogClickListener parent;
    SupportDialogOkListener(SupportDialogClickListener parent) { this.parent = parent; }

    @Override
    public void onClick(DialogInterface dialog, int i) {
        return;
    }
}
