/*
 * Reports the pending Unicom purchase to PaymentWrapper as failed and shows a pay-failed toast. It
 * then clears UnicomAdapter.currentProductId so that no product stays pending.
 */
package org.cocos2dx.unicom;

import org.cocos2dx.lib.PaymentWrapper;
import org.cocos2dx.lib.PlatformWrapper;

final class PayFailRunnable implements Runnable
{
    public void run ()
    {
        PaymentWrapper.didFailedTransaction(UnicomAdapter.currentProductId);
        UnicomAdapter.showToast(PlatformWrapper.getActivity().getResources().getString(R.string.pay_failed));
        UnicomAdapter.currentProductId = null;
    }
}
