package org.cocos2dx.egame;

import cn.egame.terminal.paysdk.EgamePayListener;

import org.cocos2dx.lib.PaymentWrapper;

class EgamePayCallback implements EgamePayListener {
	final EgamePayAdapter adapter;
	EgamePayCallback(EgamePayAdapter owner) {
		adapter = owner;
	}
	
	/**
	 * Success with no pending product is reported as a failure with an empty id.
	 */
	public void paySuccess (String payCode) {
		if (EgamePayAdapter.pendingProductId != null) {
			PaymentWrapper.didCompleteTransaction(EgamePayAdapter.pendingProductId);
			EgamePayAdapter.pendingProductId = null;
		} else {
			PaymentWrapper.didFailedTransaction("");
		}
	}
	
	/**
	 * Failure and cancel with no pending product report nothing. A failed charge keeps the product
	 * pending for the retry dialog it shows.
	 */
	public void payFailed (final String payCode, final int errorCode) {
		if (EgamePayAdapter.pendingProductId != null) {
			PaymentWrapper.didFailedTransaction(EgamePayAdapter.pendingProductId);
			adapter.showRetryDialog();
		}
	}
	
	public void payCancel (final String payCode) {
		if (EgamePayAdapter.pendingProductId != null) {
			PaymentWrapper.didFailedTransaction(EgamePayAdapter.pendingProductId);
			EgamePayAdapter.pendingProductId = null;
		}
	}
}
