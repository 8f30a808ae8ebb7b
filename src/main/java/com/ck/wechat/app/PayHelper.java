package com.ck.wechat.app;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;

import com.ck.android.app.AliPayUtil;
import com.ck.android.app.NetworkManager;
import com.ck.android.app.alipay.BaseHelper;
import com.ck.android.app.tools.Util;
import com.tencent.mm.sdk.openapi.WXResponse;
import com.tencent.mm.sdk.openapi.WXResponseHandler;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * Payment entry point. State is held in static fields, so the most recent constructor call and the
 * most recent start*Pay call win for every handler in the process.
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
        // here and in startPay.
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
    
    public void startAliPay(ProductInfo info, PaymentResultListener listener)
    {
        startPay(info, listener, ALIPAY, 5);
    }
    
    public void startSZFPay(ProductInfo info, PaymentResultListener listener)
    {
        startPay(info, listener, BRIROLIX, 20);
    }
    
    public void startUnion(ProductInfo info, PaymentResultListener listener)
    {
        startPay(info, listener, UNION, 100);
    }
    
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
        startPay(info, listener, WECHAT, 65);
    }
    
    /**
     * payType is the channel the listener is told; payChannel is the pay server's channel, sent
     * as the order type, which GetOrderIdTask follows with that channel's payment.
     */
    private void startPay(final ProductInfo info, PaymentResultListener listener, int payType,
        int payChannel)
    {
        // The listener, product, price and channel must be set before the request, because the
        // result handler reads them when a result arrives.
        mListener = listener;
        mProductInfo = info;
        product = info.getName();
        price = info.getMoney();
        channel = payType;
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
            nMan.getOrderId(info, payChannel, String.valueOf(payChannel), mCallBackJson,mHandler);
        }
    }
    
    /**
     * Alipay channel, once its order is placed: signs the order info with the partner's key from
     * the order reply and hands it to the Alipay client on a thread of its own, which answers
     * mHandler.
     */
    public static void pay(String orderId, ProductInfo info)
    {
        String orderInfo = AliPayUtil.getOrderInfo(orderId, info);
        String sign = AliPayUtil.checkInfo() ? AliPayUtil.sign(orderInfo) : null;
        if (sign == null)
        {
            mHandler.sendEmptyMessage(ResultFlag.RQF_PAY_FAILED);
            return;
        }
        try
        {
            sign = URLEncoder.encode(sign, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        orderInfo += "&sign=\"" + sign + "\"&sign_type=\"RSA\"";
        new Thread(new AliPayRunnable(mContext, orderInfo, mHandler)).start();
    }
    
    /**
     * Forwards only success, failure and cancel to mHandler as new messages. Other codes, a null
     * message or a null mHandler are dropped. WeChat's answer to a payment comes in as one of
     * these.
     */
    public static class weChatResultHandler extends Handler implements WXResponseHandler
    {
        public void onResponse(WXResponse response)
        {
            sendEmptyMessage(response.code == WXResponse.CODE_OK ? ResultFlag.RQF_PAY_SUCCEED
                : response.code == WXResponse.CODE_CANCEL ? ResultFlag.RQF_PAY_CANCLE
                    : ResultFlag.RQF_PAY_FAILED);
        }
        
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
