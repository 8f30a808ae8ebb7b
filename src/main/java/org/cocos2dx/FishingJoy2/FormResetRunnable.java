package org.cocos2dx.FishingJoy2;

import android.widget.EditText;

final class FormResetRunnable implements Runnable {
    @Override
    public void run() {
        EditText contact = (EditText)FeedbackDialog.dialog.findViewById(2131361993);
        contact.setText("");
        EditText feedback = (EditText)FeedbackDialog.dialog.findViewById(2131361989);
        feedback.setText("");
        FeedbackDialog.updateLeftText();
    }
}
