/*
 * Retry button handler that dismisses the dialog and submits the still-pending product again
 * through addPayment. It relies on payFailed leaving pendingProductId set.
 */
package org.cocos2dx.egame;

import android.content.DialogInterface;

class EgameRetryDialogListener implements DialogInterface.OnClickListener {
	final EgamePayAdapter adapter;
	public EgameRetryDialogListener (EgamePayAdapter owner) {
		adapter = owner;
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		adapter.addPayment(EgamePayAdapter.pendingProductId);
	}
}
