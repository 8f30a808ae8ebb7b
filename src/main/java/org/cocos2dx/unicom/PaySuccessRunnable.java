package org.cocos2dx.unicom;

import org.cocos2dx.lib.PaymentWrapper;
import org.cocos2dx.lib.PlatformWrapper;

/**
 * Reports the pending Unicom purchase to PaymentWrapper as completed and shows a pay-success
 * toast. It then clears UnicomAdapter.currentProductId so that no product stays pending.
 */
final class PaySuccessRunnable implements Runnable
{
    public void run ()
    {
        PaymentWrapper.didCompleteTransaction(UnicomAdapter.currentProductId);
        UnicomAdapter.showToast(PlatformWrapper.getActivity().getResources().getString(R.string.pay_success));
        UnicomAdapter.currentProductId = null;
    }
}
