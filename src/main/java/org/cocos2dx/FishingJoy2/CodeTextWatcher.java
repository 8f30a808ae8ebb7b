package org.cocos2dx.FishingJoy2;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Keeps the customer-service dialog's "characters left" counter up to date while typing.
 */
class CodeTextWatcher implements TextWatcher {
	final ShowCodeDialogTask owner;

	CodeTextWatcher(ShowCodeDialogTask owner) {
		this.owner = owner;
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	/**
	 * Runs after every change, whether typed, deleted or pasted, so the counter follows each edit.
	 */
	public void afterTextChanged(Editable s) {
		FeedbackDialog.updateLeftText();
	}
}
