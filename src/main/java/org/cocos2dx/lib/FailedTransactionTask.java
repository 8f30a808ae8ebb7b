/*
 * Runnable that passes a failed transaction's data string, captured at construction, to native
 * code when run.
 */
package org.cocos2dx.lib;

final class FailedTransactionTask implements Runnable {
    final String transactionData;

    FailedTransactionTask(String data) {
        transactionData = data;
    }

    public void run() {
        NativeWrapper.nativeDidFailedTransaction(transactionData);
    }
}
