package com.brirolix.android.mobilegamerechargemain;

import android.content.DialogInterface;

class MobileGameRechargeMain$RadioOnClickOperator implements
		DialogInterface.OnClickListener {
	final MobileGameRechargeMain activity;
	private int index;

	public MobileGameRechargeMain$RadioOnClickOperator(MobileGameRechargeMain main, int index) {
		this.activity = main;
		this.index = index;
	}

	public int getIndex() {
		return this.index;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		setIndex(which);

		this.activity.selectoperator_edit
				.setText(this.activity.selectoperator_list[this.index]);
		this.activity.operatorlist = this.index;

		this.activity.selectrechargemoney_edit.setText("");

		dialog.dismiss();
	}

	public void setIndex(int index) {
		this.index = index;
	}
}
