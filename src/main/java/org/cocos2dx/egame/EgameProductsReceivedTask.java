/*
 * Runnable that, when run, tells PaymentWrapper that product data for productId was received.
 * Nothing is fetched; the id is passed through.
 */
package org.cocos2dx.egame;

import org.cocos2dx.lib.PaymentWrapper;

class EgameProductsReceivedTask implements Runnable {
	final EgamePayAdapter adapter;
	final String productId;
	public EgameProductsReceivedTask(EgamePayAdapter owner, String productId) {
		adapter = owner;
		this.productId = productId;
	}
	
	public void run() {
		PaymentWrapper.didReceivedProducts(productId);
	}
}
