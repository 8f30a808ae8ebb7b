/*
 * Callback for a payment's outcome, called from MainResultHandler on that handler's thread.
 */
package com.ck.wechat.app;

public interface PaymentResultListener
{
    void PaymentSuccess(String product, int channel, String price);
    void PaymentCancel();
    void PaymentFail();
}
