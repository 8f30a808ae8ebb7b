/*
 * Empties the contact and message fields of the current feedback dialog, then calls
 * FeedbackDialog.updateLeftText() once both are empty. FeedbackDialog.dialog must exist and
 * contain both fields.
 */
package org.cocos2dx.FishingJoy2;

import android.widget.EditText;

final class FormResetRunnable implements Runnable {
    @Override
    public void run() {
        EditText contact = (EditText)FeedbackDialog.dialog.findViewById(R.id.feedback_contact);
        contact.setText("");
        EditText feedback = (EditText)FeedbackDialog.dialog.findViewById(R.id.feedback_message);
        feedback.setText("");
        FeedbackDialog.updateLeftText();
    }
}
