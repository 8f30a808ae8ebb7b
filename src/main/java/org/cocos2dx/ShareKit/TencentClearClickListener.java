/*
 * Dialog button handler that empties the Tencent share text field, whichever button was pressed.
 */
package org.cocos2dx.ShareKit;

import android.content.DialogInterface;

class TencentClearClickListener implements
		DialogInterface.OnClickListener {
	final ShareTencentActivity activity;

	TencentClearClickListener(ShareTencentActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		activity.editText.setText("");
	}
}
