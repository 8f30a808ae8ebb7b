package org.cocos2dx.ShareKit;

import android.content.DialogInterface;

class ClearFacebookTextListener implements DialogInterface.OnClickListener {
	final ShareFacebookActivity activity;

	ClearFacebookTextListener(ShareFacebookActivity paramLWeiBoSendView) {
		this.activity = paramLWeiBoSendView;
	}

	/**
	 * Positive button of the clear-text dialog. Emptying the box also retriggers the counter.
	 */
	public void onClick(DialogInterface paramDialogInterface, int paramInt) {
		activity.editText.setText("");
	}
}
