/*
 * Reports a product id to PaymentWrapper as received. WeixinAdapter.requestProductData posts it
 * only after the WeChat SDK has been initialized.
 */
package org.cocos2dx.weixin;

import org.cocos2dx.lib.PaymentWrapper;

class ProductsReceivedRunnable implements Runnable {
    final WeixinAdapter adapter;
    final String productId;
    ProductsReceivedRunnable(WeixinAdapter adapter, String productId) {
        this.adapter = adapter;
        this.productId = productId;
    }
	public void run ()
	{
		PaymentWrapper.didReceivedProducts(productId);
	}
}
