/*
 * Negative button of the redeem dialog. It ignores which button was pressed and calls
 * RedeemManager.cancelRedeem(), which tells native code the redeem failed.
 */
package org.cocos2dx.FishingJoy2;

import android.content.DialogInterface;

class CancelRedeemClickListener implements DialogInterface.OnClickListener {
	final RedeemDialogTask owner;

	CancelRedeemClickListener(RedeemDialogTask owner) {
		this.owner = owner;
	}

	public void onClick(DialogInterface dialog, int whichButton) {
		/* User clicked Cancel; abort the redeem. */
		RedeemManager.cancelRedeem();
	}
}
