/*
 * Dialog button handler that empties the Twitter share text field, whichever button was pressed.
 */
package org.cocos2dx.ShareKit;

import android.content.DialogInterface;

class TwitterClearClickListener implements
		DialogInterface.OnClickListener {
	final ShareTwitterActivity activity;

	TwitterClearClickListener(ShareTwitterActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		activity.editText.setText("");
	}
}
