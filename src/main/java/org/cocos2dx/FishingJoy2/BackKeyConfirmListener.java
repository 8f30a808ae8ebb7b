/*
 * Handles the stay button of the back-key confirmation. It does nothing, so only the confirmation
 * closes and the feedback dialog stays open.
 */
package org.cocos2dx.FishingJoy2;

import android.content.DialogInterface;

class BackKeyConfirmListener implements DialogInterface.OnClickListener {
    final BackKeyListener parent;
    BackKeyConfirmListener(BackKeyListener parent) { this.parent = parent; }

    @Override
    public void onClick(DialogInterface dialog, int i) {
        return;
    }
}
