/*
 * Receives the SMS billing SDK's callbacks and passes them into CMMMAdapter's static state.
 */
package org.cocos2dx.cmmm;

import android.content.Context;

import java.util.HashMap;

import mm.sms.purchasesdk.OnSMSPurchaseListener;

public class CMMMPurchaseListener implements OnSMSPurchaseListener {
	private Context context;
	private final String iapListenerName = "IAPListener";
	private CMMMDialogHandler dialogHandler;

	public CMMMPurchaseListener(Context context, CMMMDialogHandler handler) {
		this.context = context;
		this.dialogHandler = handler;
	}

	@Override
	public void onBillingFinish(int resultCode, HashMap resultInfo) {
		// Only the result code is forwarded and resultInfo is dropped. The adapter applies the
		// code to its pending product.
		CMMMAdapter.onBillingFinish(resultCode);
	}

	/**
	 * Any init result code, success or not, marks the adapter initialized.
	 */
	@Override
	public void onInitFinish(int main_code) {
		// 计费SDK初始化完成
		CMMMAdapter.isInited = true;
	}
}
