/*
 * Dialog button handler that dismisses the dialog whichever button was pressed, and does nothing
 * else.
 */
package org.cocos2dx.egame;

import android.content.DialogInterface;

class EgameDismissDialogListener implements DialogInterface.OnClickListener {
	final EgamePayAdapter adapter;
	public EgameDismissDialogListener(EgamePayAdapter owner) {
		adapter = owner;
	}
	
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
