/*
 * Delivers payment results on the thread whose looper was current when PayHelper.MainSDKHandler
 * was built, turning each result code into one listener call.
 */
package com.ck.wechat.app;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

/**
 * Maps result codes to the listener set by the last start*Pay call; a code that arrives
 * before then (NO_NET from InitHelper) is dropped.
 */
class MainResultHandler extends Handler
{
    @Override
    public void handleMessage(Message msg)
    {
        super.handleMessage(msg);
        if (PayHelper.mListener == null)
        {
            return;
        }
        
        // Codes with no case here, such as RQF_PAY_KEEP, INIT_SUCCESS or INIT_FAILED, reach no
        // listener.
        switch (msg.what)
        {
            case ResultFlag.GETORDERFAIL:
                // Only this failure path shows a toast, using the context saved by the PayHelper
                // constructor.
                Toast.makeText(PayHelper.mContext, "获取订单失败，请确保网络通畅", Toast.LENGTH_SHORT).show();
                PayHelper.mListener.PaymentFail();
                break;
            case ResultFlag.NO_NET:
                PayHelper.mListener.PaymentFail();
                break;
            case ResultFlag.RQF_PAY_CANCLE:
                PayHelper.mListener.PaymentCancel();
                break;
            case ResultFlag.RQF_PAY_FAILED:
                PayHelper.mListener.PaymentFail();
                break;
            case ResultFlag.RQF_PAY_SUCCEED:
                // The channel is the payType given to startPay, for example WECHAT, not the server
                // channel number.
                PayHelper.mListener.PaymentSuccess(PayHelper.product, PayHelper.channel, PayHelper.price);
                break;
                
        }
        
    }
}
