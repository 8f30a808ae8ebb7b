package org.cocos2dx.FishingJoy2;

import android.view.View;

class FeedbackSubmitListener implements View.OnClickListener {
    final ShowCodeDialogTask parent;
    FeedbackSubmitListener (ShowCodeDialogTask pt) { parent = pt; }

    @Override
    public void onClick(View v) {
        if (!FeedbackDialog.checkSubmitTime()) {
            FeedbackDialog.dialogWithMSG(2131231118);
        } else if (!FeedbackDialog.checkContactFormat()) {
            FeedbackDialog.dialogWithMSG(2131231117);
        } else if (FeedbackDialog.getMessageLength() < 6) {
            FeedbackDialog.dialogWithMSG(2131231116);
        } else {
            if (FeedbackDialog.submitting) {
                FeedbackDialog.dialogWithMSG(2131231115);
            } else {
                FeedbackDialog.sendToServer();
                FeedbackDialog.submitting = true;
            }
        }
    }
}
