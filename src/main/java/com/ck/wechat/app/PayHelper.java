package com.ck.wechat.app;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;

import com.ck.wechat.app.tools.Util;

import org.json.JSONObject;

/**
 * Payment entry point. State is held in static fields, so the most recent constructor call and the
 * most recent startWeChatPay call win for every handler in the process.
 */
public class PayHelper
{
    static Context mContext;
    public static int ALIPAY = 0x2710, UNION = 0x2711,BRIROLIX = 0x2712,WECHAT = 1003;
    private TelephonyManager mTelephonyManager;
    private static ProgressDialog mProgress = null;
    public static int ALIPAYSTATE;
    static Handler mHandler = null;
    public static Handler MainSDKHandler = new MainResultHandler();
    static PaymentResultListener mListener;
    static JSONObject mCallBackJson;
    
    public PayHelper(Context context)
    {
        // Results posted to mHandler reach MainResultHandler, which reads the static fields set
        // here and in startWeChatPay.
        mHandler = MainSDKHandler;
        mContext = context;
        nMan = new NetworkManager(context);
        mTelephonyManager = (TelephonyManager)mContext
            .getSystemService(Context.TELEPHONY_SERVICE);
    }
    
    /**
     * Safe to call repeatedly: the field is cleared after dismissing, so a second call does
     * nothing, and a dismiss that throws is only logged.
     */
    public static void closeProgress()
    {
        try
        {
            if (mProgress != null)
            {
                mProgress.dismiss();
                mProgress = null;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * True only when the SIM state is READY; the context argument is not used.
     */
    public boolean IMSIEnable(Context context)
    {
        boolean result = false;
        
        if (mTelephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY)
        {
            result = true;
        }
        else
        {
            result = false;
        }
        
        return result;
    }
    
    static ProductInfo mProductInfo;
    static String product;
    static String price;
    static int channel;
    static String mOrder_Id;
    static NetworkManager nMan;
    
    public void startWeChatPay(final ProductInfo info,
        PaymentResultListener listener, boolean weChatReady)
    {
        // weChatReady is stored as the string "1" or "0" in NetworkManager.refund before the order
        // request is made.
        if (weChatReady)
        {
            NetworkManager.refund = "1";
        }
        else
        {
            NetworkManager.refund = "0";
        }

        // The listener, product, price and channel must be set before the request, because the
        // result handler reads them when a result arrives.
        mListener = listener;
        mProductInfo = info;
        product = info.getName();
        price = info.getMoney();
        channel = WECHAT;
        mCallBackJson = new JSONObject();
        mCallBackJson = NetworkManager.addCallBack(mCallBackJson, "name", info.getName());
        mCallBackJson = NetworkManager.addCallBack(mCallBackJson, "money", info.getMoney());
        mCallBackJson = NetworkManager.addCallBack(mCallBackJson, "desc", info.getDesc());
        // The progress dialog is shown and the order is requested only when the network check
        // passes.
        if (Util.CheckNetworkEnable(mContext, mCallBackJson, mHandler))
        {
            // Shown until closeProgress is called.
            mProgress = BaseHelper.showProgress(mContext, "请稍等", "正在获取订单…", false, false);
            nMan.getOrderId(info, "65", mCallBackJson,mHandler);
        }
    }
    
    /**
     * Forwards only success, failure and cancel to mHandler as new messages. Other codes, a null
     * message or a null mHandler are dropped.
     */
    public static class weChatResultHandler extends Handler
    {
        public void handleMessage(android.os.Message msg)
        {
            if (msg != null && mHandler != null)
            {
                Message message = new Message();
                switch (msg.what)
                {
                    case ResultFlag.RQF_PAY_SUCCEED:
                        message.what = ResultFlag.RQF_PAY_SUCCEED;
                        mHandler.sendMessage(message);
                        break;
                    case ResultFlag.RQF_PAY_FAILED:
                        message.what = ResultFlag.RQF_PAY_FAILED;
                        mHandler.sendMessage(message);
                        break;
                    case ResultFlag.RQF_PAY_CANCLE:
                        message.what = ResultFlag.RQF_PAY_CANCLE;
                        mHandler.sendMessage(message);
                        break;
                }
            }
            
        }
    }
}
