/*
 * Dialog button handler that dismisses the dialog whichever button was pressed, and does nothing
 * else.
 */
package org.cocos2dx.cmmm;

import android.content.DialogInterface;

class CMMMDismissDialogListener implements DialogInterface.OnClickListener {
	final CMMMDialogHandler owner;
	public CMMMDismissDialogListener (CMMMDialogHandler handler) {
		owner = handler;
	}
	
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
