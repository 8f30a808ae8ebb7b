/*
 * Dialog button handler that empties the Weibo share text field, whichever button was pressed.
 */
package org.cocos2dx.ShareKit;

import android.content.DialogInterface;

class WeiboClearClickListener implements
		DialogInterface.OnClickListener {
	final ShareWeiboActivity activity;

	WeiboClearClickListener(ShareWeiboActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		activity.editText.setText("");
	}
}
