/*
 * Payment adapter that sells products through a WeChat pay SDK. initialized reads the app key and
 * secret from native code. When payments are enabled, both keys are non-empty and the device
 * supports WeChat pay, it creates an instance, registers it with PaymentWrapper, initializes the
 * SDK and sets INIT. addPayment records currentProductId and starts a WeChat payment whose outcome
 * reaches WeixinPaymentListener, which reports to PaymentWrapper and clears currentProductId. INIT
 * gates payments, product requests and reachability, so all three fail until initialization
 * succeeds.
 */
package org.cocos2dx.weixin;

import android.util.Log;
import android.widget.Toast;

import com.ck.wechat.app.InitHelper;
import com.ck.wechat.app.PayHelper;
import com.ck.wechat.app.PaymentResultListener;
import com.ck.wechat.app.ProductInfo;

import org.cocos2dx.lib.NativeWrapper;
import org.cocos2dx.lib.IapProductInfo;
import org.cocos2dx.lib.PaymentWrapper;
import org.cocos2dx.lib.PayAdapter;
import org.cocos2dx.lib.PlatformWrapper;

public class WeixinAdapter implements PayAdapter
{
    private static WeixinAdapter instance = null;
    private static String appKey = null;
    private static String secretKey = null;
    private static int payMode = 5;
    
    /**
     * Set once the SDK is initialized. addPayment, requestProductData and networkReachable all
     * refuse to proceed while it is false.
     */
    public static boolean INIT = false;

    private PayHelper payHelper;
    /**
     * Created with the adapter and handed to every payment this instance starts.
     */
    public PaymentResultListener payListener = null;
    public WeixinAdapter()
    {
        payListener = new WeixinPaymentListener(this);
    }
    
    /**
     * Product of the payment in progress, read and cleared by WeixinPaymentListener. A new
     * addPayment overwrites it, so only one purchase is tracked at a time.
     */
    static String currentProductId = null;
    
    private static void log(String msg)
    {
        PlatformWrapper.LogD("CKIAPAdapter", msg);
    }

    static void showToast(String msg)
    {
        Toast.makeText(PlatformWrapper.getActivity(), msg, Toast.LENGTH_LONG).show();
    }
    
    public static void initialized()
    {
        if (!PaymentWrapper.enabled() || !NativeWrapper.nativeSupportWeixin())
            return;
        
        Log.d("aaaa", "" + NativeWrapper.nativeSupportWeixin());
        appKey = NativeWrapper.nativeGetJalvatiaID();
        secretKey = NativeWrapper.nativeGetSerectKey();
        // An empty key aborts setup: no instance is registered and INIT stays false. The log masks
        // a non-empty secret as ***.
        if(appKey.equals("") || secretKey.equals(""))
        {
            WeixinAdapter.log("initialized failed, appkey : " + appKey 
                + " secretKey : " + (WeixinAdapter.secretKey.equals("") ? "" : "***"));
            return;
        }

        // Registration happens only on supported devices, and each qualifying call creates and
        // registers a fresh instance.
        if (InitHelper.getInstance().isSupportWechat(PlatformWrapper.getActivity())) //判断设备是否支持微信支付
        {
            instance = new WeixinAdapter();
            PaymentWrapper.setWeixinAdapter(instance);
            
            Log.d("aaaa", "appkey===" + appKey);
            Log.d("aaaa", "SecretKey===" + "***");

            InitHelper.getInstance().initSDK(PlatformWrapper.getActivity(), appKey, secretKey);
            WeixinAdapter.INIT = true;
        }
    }

    public void addPayment(String productId)
    {
        WeixinAdapter.log("addPayment : " + productId);
        currentProductId = productId;
        // The price is cast to an int, and a result of 0 fails the purchase at once without
        // calling the SDK.
        int productPrice = (int)IapProductInfo.getProductPrice(currentProductId);
        if(productPrice == 0)
        {
        	Log.d("aaaa", "1");
        	PaymentWrapper.didFailedTransaction(productId);
        	return;
        }else
        {
        	 // The integer price is the amount string handed to the SDK, e.g. a price of 6 becomes
        	 // "6".
        	 String priceString = String.format("%d", productPrice);
        	 Log.d("aaaa", "2");
             String productName = IapProductInfo.getProductName(currentProductId);
             Log.d("aaaa", "3");
             String title = PlatformWrapper.getActivity().getString(R.string.strShopOrder);
             Log.d("aaaa", "4");
             // The localized order title is a format string, filled with the integer price and the
             // product name in that order.
             String tip = String.format(title, (int)IapProductInfo.getProductPrice(productId), productName);
             Log.d("aaaa", "5");
             
             if(INIT)
             {
                 ProductInfo pinfo = new ProductInfo(tip, priceString, productName);
                 // A new PayHelper is built for every payment, and the result goes to payListener
                 // together with PaymentWrapper's state.
                 payHelper = new PayHelper(PlatformWrapper.getActivity()); 
                 Log.d("aaaa", "tip=====" + tip);
                 Log.d("aaaa", "strPrice=====" + priceString);
                 Log.d("aaaa", "productName=====" + productName);
                 Log.d("aaaa", "" + PaymentWrapper.getState());
                 Log.d("aaaa", "" + pinfo);
                 payHelper.startWeChatPay(pinfo, this.payListener, PaymentWrapper.getState());
                 
             }else
             {
             // Without an initialized SDK the purchase fails immediately, currentProductId is
             // cleared and a payment-failed toast is shown.
             PaymentWrapper.didFailedTransaction(currentProductId);
                 currentProductId = null;
                 showToast(PlatformWrapper.getActivity().getResources().getString(R.string.payment_failed));
                 Log.d("aaaa", "6");
             }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.cocos2dx.lib.PayAdapter#getAdapterName()
     */
    @Override
    public String getAdapterName()
    {
        return "Cyledor-Weixin";
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.cocos2dx.lib.PayAdapter#isLogin()
     */
    @Override
    public boolean isLogin()
    {
        return true;
    }
    
    public void loginAsync()
    {
        PaymentWrapper.didLoginFailed();
    }
    
    @Override
    public void requestProductData(String productId)
    {
        log("requestProductData : " + productId);

       // Before initialization the request is answered as a failed transaction rather than as a
       // product response.
       if(!INIT){
        PaymentWrapper.didFailedTransaction(productId);
        return;
        }else{
        // No product lookup is made; the id is echoed back through the surface view's post queue.
        PlatformWrapper.getCocos2dxGLSurfaceView().post(new ProductsReceivedRunnable(this, productId));
        }
        
    }
    
    @Override
    public void networkUnReachableNotify()
    {
        log("networkUnReachableNotify");
        PlatformWrapper.getCocos2dxGLSurfaceView().post(new NetworkUnreachableToastRunnable(this));
        return;
    }
    
    @Override
    public boolean networkReachable()    //check if the SDK is initialized and the network is available
    {
        // Reachable requires both a completed SDK initialization and an available network.
        return INIT && PlatformWrapper.networkAvailable();
    }
    
    @Override
    public void setPayMode(int paymode)
    {
        WeixinAdapter.payMode = paymode;
    }
}
