/*
 * Reports a product id to PaymentWrapper as received. UnicomAdapter.requestProductData posts it
 * without querying any store, so every requested id is answered.
 */
package org.cocos2dx.unicom;

import org.cocos2dx.lib.PaymentWrapper;

class ProductsReceivedRunnable implements Runnable {
    final UnicomAdapter adapter;
    final String productId;
    ProductsReceivedRunnable(UnicomAdapter adapter, String productId) {
        this.adapter = adapter;
        this.productId = productId;
    }
	public void run ()
	{
		PaymentWrapper.didReceivedProducts(productId);
	}
}
