/*
 * Builds the full-screen feedback dialog from the activity_code layout and stores it in
 * FeedbackDialog.dialog. Listeners and updateLeftText() then reach its views through that shared
 * field. The dialog cannot be cancelled, so it closes through its buttons or BackKeyListener.
 */
package org.cocos2dx.FishingJoy2;

import android.app.AlertDialog;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.cocos2dx.lib.PlatformWrapper;

final class ShowCodeDialogTask implements Runnable {
	ShowCodeDialogTask() {

	}

	@Override
	public void run() {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				PlatformWrapper.getActivity());
		View codeDialog = View.inflate(PlatformWrapper.getActivity(),
				R.layout.activity_code, null);
		builder.setCancelable(false);
		FeedbackDialog.dialog = builder.setView(codeDialog).create();
		
		FeedbackDialog.dialog.setOnKeyListener(new BackKeyListener(this));
		
		TextView leftInputText = (TextView) codeDialog
				.findViewById(R.id.leftTextForSubmitText);
		// Underlines the text so it reads as a link.
		leftInputText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		leftInputText.setOnClickListener(new DialServiceClickListener(this));

		// The dialog's content is created when it is shown, so the window sizing and the
		// findViewById calls below must come after show().
		FeedbackDialog.dialog.show();
		FeedbackDialog.dialog.getWindow().setLayout(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

		// Watch the message input, so the counter of characters left follows it
		CodeTextWatcher textWatcher = new CodeTextWatcher(
				this);
		((EditText) FeedbackDialog.dialog.findViewById(R.id.feedback_message))
				.addTextChangedListener(textWatcher);
		// Sets the counter for the text already present, before the first edit.
		FeedbackDialog.updateLeftText();

		Button button = (Button) FeedbackDialog.dialog.findViewById(R.id.buttonForCancel);
		button.setOnClickListener(new SupportDialogClickListener(
				this));
		button = (Button) FeedbackDialog.dialog.findViewById(R.id.buttonForSubmit);
		button.setOnClickListener(new FeedbackSubmitListener(this));
	}
}
