package com.brirolix.android.mobilegamerechargemain;

import android.content.DialogInterface;

class MobileGameRechargeMain$RadioOnClickMoney implements
		DialogInterface.OnClickListener {
	final MobileGameRechargeMain activity;
	private int index;

	public MobileGameRechargeMain$RadioOnClickMoney(MobileGameRechargeMain main, int index) {
		this.activity = main;
		this.index = index;
	}

	public int getIndex() {
		return this.index;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		setIndex(which);

		if (this.activity.operatorlist == 1) {
			this.activity.selectrechargemoney_edit
					.setText(this.activity.selectrechargemoney_list1[this.index]);
		} else if (this.activity.operatorlist == 2) {
			this.activity.selectrechargemoney_edit
					.setText(this.activity.selectrechargemoney_list2[this.index]);
		} else {
			this.activity.selectrechargemoney_edit
					.setText(this.activity.selectrechargemoney_list[this.index]);
		}

		dialog.dismiss();
	}

	public void setIndex(int index) {
		this.index = index;
	}
}
