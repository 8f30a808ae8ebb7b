package org.cocos2dx.unicom;

import org.cocos2dx.lib.af;
import org.cocos2dx.lib.bk;

final class PaySuccessRunnable implements Runnable
{
    public void run ()
    {
        af.didCompleteTransaction(UnicomAdapter.currentProductId);
        UnicomAdapter.showToast(bk.getActivity().getResources().getString(R.string.pay_success));
        UnicomAdapter.currentProductId = null;
    }
}
