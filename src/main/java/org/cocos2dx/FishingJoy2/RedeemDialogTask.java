package org.cocos2dx.FishingJoy2;

import android.app.AlertDialog;
import android.widget.EditText;

import org.cocos2dx.lib.bk;

final class RedeemDialogTask implements Runnable {
	RedeemDialogTask() {
	}

	@Override
	public void run() {
		EditText input = new EditText(bk.getActivity());
		new AlertDialog.Builder(bk.getActivity())
				.setIcon(R.drawable.privacy_policy_titile_icon)
				.setMessage(R.string.redeemMessageText).setView(input)
				.setCancelable(false)
				.setPositiveButton(R.string.redeemConfrimText,
						new RedeemConfirmListener(this, input))
				.setNegativeButton(R.string.redeemCancelText,
						new CancelRedeemClickListener(this)).create().show();
	}
}
