package org.cocos2dx.unicom;

import org.cocos2dx.lib.af;
import org.cocos2dx.lib.bk;

final class PayFailRunnable implements Runnable
{
    public void run ()
    {
        af.didFailedTransaction(UnicomAdapter.currentProductId);
        UnicomAdapter.showToast(bk.getActivity().getResources().getString(R.string.pay_failed));
        UnicomAdapter.currentProductId = null;
    }
}
