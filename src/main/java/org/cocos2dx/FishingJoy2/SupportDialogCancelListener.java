/*
 * Handles the leave button of the support confirmation: it clears FeedbackDialog.shown and
 * dismisses the feedback dialog, the same as the back-key leave button.
 */
package org.cocos2dx.FishingJoy2;

import android.content.DialogInterface;

class SupportDialogCancelListener implements DialogInterface.OnClickListener {
    final SupportDialogClickListener parent;
    SupportDialogCancelListener(SupportDialogClickListener parent) { this.parent = parent; }

    @Override
    public void onClick(DialogInterface dialog, int i) {
        FeedbackDialog.shown = false;
        FeedbackDialog.dialog.dismiss();
    }
}
