/*
 * Shows the redeem-code prompt with a fresh EditText. It cannot be cancelled, so only its two
 * buttons close it: confirm redeems the typed code, and cancel reports failure.
 */
package org.cocos2dx.FishingJoy2;

import android.app.AlertDialog;
import android.widget.EditText;

import org.cocos2dx.lib.PlatformWrapper;

final class RedeemDialogTask implements Runnable {
	RedeemDialogTask() {
	}

	@Override
	public void run() {
		EditText input = new EditText(PlatformWrapper.getActivity());
		new AlertDialog.Builder(PlatformWrapper.getActivity())
				.setIcon(R.drawable.privacy_policy_titile_icon)
				.setMessage(R.string.redeemMessageText).setView(input)
				.setCancelable(false)
				.setPositiveButton(R.string.redeemConfrimText,
						new RedeemConfirmListener(this, input))
				.setNegativeButton(R.string.redeemCancelText,
						new CancelRedeemClickListener(this)).create().show();
	}
}
