/*
 * Runnable that forwards a product-list JSON string, captured at construction, to native code when
 * run.
 */
package org.cocos2dx.lib;

final class ReceivedProductsTask implements Runnable {
    final String productsJson;

    ReceivedProductsTask(String json) {
        productsJson = json;
    }

    public void run() {
        NativeWrapper.nativeDidReceivedProducts(productsJson);
    }

}
