package org.cocos2dx.weixin;

import android.util.Log;
import android.widget.Toast;

import com.ck.wechat.app.InitHelper;
import com.ck.wechat.app.PayHelper;
import com.ck.wechat.app.PaymentResultListener;
import com.ck.wechat.app.ProductInfo;

import org.cocos2dx.lib.NativeWrapper;
import org.cocos2dx.lib.ae;
import org.cocos2dx.lib.af;
import org.cocos2dx.lib.ap;
import org.cocos2dx.lib.bk;

public class WeixinAdapter implements ap
{
    private static WeixinAdapter instance = null;
    private static String appKey = null;
    private static String secretKey = null;
    private static int payMode = 5;
    
    public static boolean INIT = false;

    private PayHelper payHelper;
    public PaymentResultListener payListener = null;
    public WeixinAdapter()
    {
        payListener = new WeixinPaymentListener(this);
    }
    
    static String currentProductId = null;
    
    private static void log(String msg)
    {
        bk.LogD("CKIAPAdapter", msg);
    }

    static void showToast(String msg)
    {
        Toast.makeText(bk.getActivity(), msg, Toast.LENGTH_LONG).show();
    }
    
    public static void initialized()
    {
        if (!af.enabled() || !NativeWrapper.nativeSupportWeixin())
            return;
        
        Log.d("aaaa", "" + NativeWrapper.nativeSupportWeixin());
        appKey = NativeWrapper.nativeGetJalvatiaID();
        secretKey = NativeWrapper.nativeGetSerectKey();
        if(appKey.equals("") || secretKey.equals(""))
        {
            WeixinAdapter.log("initialized failed, appkey : " + appKey 
                + " secretKey : " + (WeixinAdapter.secretKey.equals("") ? "" : "***"));
            return;
        }

        if (InitHelper.getInstance().isSupportWechat(bk.getActivity())) //判断设备是否支持微信支付
        {
            instance = new WeixinAdapter();
            af.setWeixinAdapter(instance);
            
            Log.d("aaaa", "appkey===" + appKey);
            Log.d("aaaa", "SecretKey===" + "***");

            InitHelper.getInstance().initSDK(bk.getActivity(), appKey, secretKey);
            WeixinAdapter.INIT = true;
        }
    }

    public void addPayment(String productId)
    {
        WeixinAdapter.log("addPayment : " + productId);
        currentProductId = productId;
        int productPrice = (int)ae.getProductPrice(currentProductId);
        if(productPrice == 0)
        {
        	Log.d("aaaa", "1");
        	af.didFailedTransaction(productId);
        	return;
        }else
        {
        	 String priceString = String.format("%d", productPrice);
        	 Log.d("aaaa", "2");
             String productName = ae.getProductName(currentProductId);
             Log.d("aaaa", "3");
             String title = bk.getActivity().getString(R.string.strShopOrder);
             Log.d("aaaa", "4");
             String tip = String.format(title, (int)ae.getProductPrice(productId), productName);
             Log.d("aaaa", "5");
             
             if(INIT)
             {
                 ProductInfo pinfo = new ProductInfo(tip, priceString, productName);
                 payHelper = new PayHelper(bk.getActivity()); 
                 Log.d("aaaa", "tip=====" + tip);
                 Log.d("aaaa", "strPrice=====" + priceString);
                 Log.d("aaaa", "productName=====" + productName);
                 Log.d("aaaa", "" + af.getState());
                 Log.d("aaaa", "" + pinfo);
                 payHelper.startWeChatPay(pinfo, this.payListener, af.getState());
                 
             }else
             {
             af.didFailedTransaction(currentProductId);
                 currentProductId = null;
                 showToast(bk.getActivity().getResources().getString(R.string.payment_failed));
                 Log.d("aaaa", "6");
             }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.cocos2dx.lib.ap#getAdapterName()
     */
    @Override
    public String getAdapterName()
    {
        return "Cyledor-Weixin";
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.cocos2dx.lib.ap#isLogin()
     */
    @Override
    public boolean isLogin()
    {
        return true;
    }
    
    public void loginAsync()
    {
        af.didLoginFailed();
    }
    
    @Override
    public void requestProductData(String productId)
    {
        log("requestProductData : " + productId);

       if(!INIT){
        af.didFailedTransaction(productId);
        return;
        }else{
        bk.getCocos2dxGLSurfaceView().post(new ProductsReceivedRunnable(this, productId));
        }
        
    }
    
    @Override
    public void networkUnReachableNotify()
    {
        log("networkUnReachableNotify");
        bk.getCocos2dxGLSurfaceView().post(new NetworkUnreachableToastRunnable(this));
        return;
    }
    
    @Override
    public boolean networkReachable()    //check if the SDK is initialized and the network is available
    {
        return INIT && bk.networkAvailable();
    }
    
    @Override
    public void setPayMode(int paymode)
    {
        WeixinAdapter.payMode = paymode;
    }
}
