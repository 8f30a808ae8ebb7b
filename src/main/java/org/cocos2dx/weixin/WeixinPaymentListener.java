/*
 * Receives WeChat payment outcomes and reports them to PaymentWrapper for the product in
 * WeixinAdapter.currentProductId. Cancel and failure report a failed transaction, and success
 * reports a completed one, each with a toast. Each then clears the id so that a later callback
 * finds nothing pending.
 */
package org.cocos2dx.weixin;

import com.ck.wechat.app.PaymentResultListener;

import org.cocos2dx.lib.PaymentWrapper;
import org.cocos2dx.lib.PlatformWrapper;

class WeixinPaymentListener implements PaymentResultListener {
    final WeixinAdapter adapter;
    WeixinPaymentListener(WeixinAdapter adapter) {
        this.adapter = adapter;
    }
    
    @Override
    public void PaymentCancel() { //cancel
        // Cancel is reported exactly like a failure, with the same pay-failed toast.
        if(WeixinAdapter.currentProductId != null) {
            PaymentWrapper.didFailedTransaction(WeixinAdapter.currentProductId);
            WeixinAdapter.showToast(PlatformWrapper.getActivity().getResources().getString(R.string.pay_failed));
            WeixinAdapter.currentProductId = null;
            return ;
        } else {
            // With no pending product, the failure is reported with an empty id and no toast.
            PaymentWrapper.didFailedTransaction("");
            return ;
        }
    }

    @Override
    public void PaymentFail() { //failed
        if(WeixinAdapter.currentProductId != null) {
            PaymentWrapper.didFailedTransaction(WeixinAdapter.currentProductId);
            WeixinAdapter.showToast(PlatformWrapper.getActivity().getResources().getString(R.string.pay_failed));
            WeixinAdapter.currentProductId = null;
            return ;
        } else {
            PaymentWrapper.didFailedTransaction("");
            return ;
        }
    }

    @Override
    public void PaymentSuccess(String str1, int num, String str2) { //success
        // A success with no pending product, such as a repeated callback after the id was cleared,
        // is reported as a failed transaction with an empty id.
        if(WeixinAdapter.currentProductId != null) {
            PaymentWrapper.didCompleteTransaction(WeixinAdapter.currentProductId);
            WeixinAdapter.showToast(PlatformWrapper.getActivity().getResources().getString(R.string.pay_success));
            WeixinAdapter.currentProductId = null;
            return ;
        } else {
            PaymentWrapper.didFailedTransaction("");
            return ;
        }
    }
}
