/*
 * Keeps the Facebook share screen's character counter and send button in step with the length
 * limit on every edit.
 */
package org.cocos2dx.ShareKit;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;

class FacebookTextWatcher implements TextWatcher {
	final ShareFacebookActivity activity;
	private final ColorStateList counterColors;

	FacebookTextWatcher(ShareFacebookActivity activity) {
		this.activity = activity;
		// Saves the counter's original colors so they can be restored after the counter has turned
		// red.
		this.counterColors = activity.counterView.getTextColors();
	}

	public void afterTextChanged(Editable s) {
	}

	public void beforeTextChanged(CharSequence s,
			int start, int count, int after) {
	}

	/**
	 * Over MAX_LENGTH the counter turns red, send is disabled and the counter shows the excess;
	 * otherwise it shows the characters left. For example, 150 characters shows a red 10, and 100
	 * shows 40.
	 */
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		int length = activity.editText.getText().toString().length();
		if (length > ShareFacebookActivity.MAX_LENGTH) {
			activity.counterView.setTextColor(Color.RED);
			if (activity.sendButton.isEnabled()) {
				activity.sendButton.setEnabled(false);
			}

			length -= ShareFacebookActivity.MAX_LENGTH;
		} else {
			length = ShareFacebookActivity.MAX_LENGTH - length;
			activity.counterView.setTextColor(counterColors);
			if (!activity.sendButton.isEnabled())
				activity.sendButton.setEnabled(true);
		}
		activity.counterView.setText(String.valueOf(length));
	}
}
