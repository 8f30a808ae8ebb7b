/*
 * Checks the feedback form when submit is tapped and starts sending only after every check passes.
 */
package org.cocos2dx.FishingJoy2;

import android.view.View;

class FeedbackSubmitListener implements View.OnClickListener {
    final ShowCodeDialogTask parent;
    FeedbackSubmitListener (ShowCodeDialogTask parent) { this.parent = parent; }

    @Override
    public void onClick(View v) {
        // Checks run in order and stop at the first failure: submit interval, contact format, a
        // message length of at least 6, then a send already in flight. For example, length 5 is
        // rejected and length 6 passes.
        if (!FeedbackDialog.checkSubmitTime()) {
            FeedbackDialog.dialogWithMSG(R.string.feedback_wait);
        } else if (!FeedbackDialog.checkContactFormat()) {
            FeedbackDialog.dialogWithMSG(R.string.feedback_contact_invalid);
        } else if (FeedbackDialog.getMessageLength() < 6) {
            FeedbackDialog.dialogWithMSG(R.string.feedback_message_too_short);
        } else {
            if (FeedbackDialog.submitting) {
                FeedbackDialog.dialogWithMSG(R.string.feedback_submitting);
            } else {
                FeedbackDialog.sendToServer();
                // FeedbackPostThread clears this flag when a post ends. Until then, further taps
                // only show the submitting notice.
                FeedbackDialog.submitting = true;
            }
        }
    }
}
