/*
 * Positive button of the redeem dialog. It passes the typed text to redeemWithCode() untrimmed,
 * and an empty box there leads to cancelRedeem().
 */
package org.cocos2dx.FishingJoy2;

import android.content.DialogInterface;
import android.text.Editable;
import android.widget.EditText;

class RedeemConfirmListener implements DialogInterface.OnClickListener {

	final RedeemDialogTask owner;
	final EditText codeInput;

	RedeemConfirmListener(RedeemDialogTask owner, EditText codeInput) {
		this.owner = owner;
		this.codeInput = codeInput;
	}

	public void onClick(DialogInterface dialog, int whichButton) {
		/* User confirmed; redeem the entered code. */
		Editable value = codeInput.getText();
		RedeemManager.redeemWithCode(value.toString());
	}
}
