/*
 * Runnable that hands a completed transaction's data string, captured at construction, to native
 * code when run.
 */
package org.cocos2dx.lib;

final class CompleteTransactionTask implements Runnable {
    final String transactionData;

    CompleteTransactionTask(String data) {
        transactionData = data;
    }

    public void run() {
        NativeWrapper.nativeDidCompleteTransaction(transactionData);
    }
}
