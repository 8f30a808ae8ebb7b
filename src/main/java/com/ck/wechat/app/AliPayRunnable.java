package com.ck.wechat.app;

import android.content.Context;
import android.os.Handler;

import com.alipay.android.app.AlipayClient;

/**
 * Pays a signed Alipay order through the Alipay client, which blocks until the user is done, and
 * sends RQF_PAY_SUCCEED or RQF_PAY_FAILED to the handler.
 */
class AliPayRunnable implements Runnable
{
    private final Context context;
    private final String orderInfo;
    private final Handler handler;
    
    AliPayRunnable(Context context, String orderInfo, Handler handler)
    {
        this.context = context;
        this.orderInfo = orderInfo;
        this.handler = handler;
    }
    
    @Override
    public void run()
    {
        // pay blocks until the user is done, so this must run off the main thread.
        int result = new AlipayClient(context).pay(orderInfo);
        // Any result other than PAID, a cancel included, is reported as failed.
        handler.sendEmptyMessage(result == AlipayClient.PAID ? ResultFlag.RQF_PAY_SUCCEED
            : ResultFlag.RQF_PAY_FAILED);
    }
}
