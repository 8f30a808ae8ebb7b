/*
 * Dialog button handler that empties the Facebook share screen's text field once the user confirms
 * clearing it.
 */
package org.cocos2dx.ShareKit;

import android.content.DialogInterface;

class ClearFacebookTextListener implements DialogInterface.OnClickListener {
	final ShareFacebookActivity activity;

	ClearFacebookTextListener(ShareFacebookActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		activity.editText.setText("");
	}
}
