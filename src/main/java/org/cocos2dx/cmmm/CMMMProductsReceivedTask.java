package org.cocos2dx.cmmm;

import org.cocos2dx.lib.PaymentWrapper;

/**
 * This is posted to the GL view so that PaymentWrapper gets the callback off the caller's stack.
 */
class CMMMProductsReceivedTask implements Runnable {
	final CMMMAdapter adapter;
	final String productId;
	public CMMMProductsReceivedTask(CMMMAdapter owner, String productId) {
		adapter = owner;
		this.productId = productId;
	}
	
	public void run() {
		PaymentWrapper.didReceivedProducts(productId);
	}
}
