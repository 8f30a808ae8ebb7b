/*
 * Handles the leave button of the back-key confirmation: it clears the shared FeedbackDialog.shown
 * flag and dismisses the feedback dialog.
 */
package org.cocos2dx.FishingJoy2;

import android.content.DialogInterface;

class BackKeyCancelListener implements DialogInterface.OnClickListener {
    final BackKeyListener parent;
    BackKeyCancelListener(BackKeyListener parent) { this.parent = parent; }

    @Override
    public void onClick(DialogInterface dialog, int i) {
        FeedbackDialog.shown = false;
        FeedbackDialog.dialog.dismiss();
    }
}
