package org.cocos2dx.cmmm;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;

/**
 * Shows the billing SDK's messages to the player on the UI thread: a message whose obj is the
 * text becomes a dialog that its button closes.
 */
public class CMMMDialogHandler extends Handler {
	final Activity activity;

	/**
	 * A Handler binds to the looper of the thread that constructs it, so this must be built on the
	 * UI thread.
	 */
	public CMMMDialogHandler(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		// Messages without obj are ignored.
		if (msg.obj != null) {
			new AlertDialog.Builder(activity)
					.setMessage(msg.obj.toString())
					.setPositiveButton(android.R.string.ok, new CMMMDismissDialogListener(this))
					.create().show();
		}
	}
}
