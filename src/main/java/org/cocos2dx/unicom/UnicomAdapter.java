/*
 * Payment adapter that buys products through the Unicom dcLoader SDK by pay code. initialized
 * creates one shared instance, whose private constructor initializes the SDK, and registers it
 * with PaymentWrapper. It does so only when payments are enabled, native code supports this
 * channel and the SIM IMSI has a fixed prefix. addPayment records the product in currentProductId
 * and starts the SDK payment with a UnipayPayResultHandler, whose result posts PaySuccessRunnable
 * or PayFailRunnable; those report to PaymentWrapper and clear currentProductId. Login always
 * reports failure, and product requests are answered immediately.
 */
package org.cocos2dx.unicom;

import android.util.Log;
import android.widget.Toast;

import com.unicom.dcLoader.Utils;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Hashtable;

import org.cocos2dx.lib.NativeWrapper;
import org.cocos2dx.lib.FlurryWrapper;
import org.cocos2dx.lib.IapProductInfo;
import org.cocos2dx.lib.PaymentWrapper;
import org.cocos2dx.lib.PayAdapter;
import org.cocos2dx.lib.PlatformWrapper;

public class UnicomAdapter implements PayAdapter
{
    Format dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
    private static UnicomAdapter adapter = null;
    /**
     * Resolved during class initialization, so the activity from PlatformWrapper must already
     * exist when this class is first used.
     */
    private static final String loginTitleText = PlatformWrapper.getActivity().getResources()
        .getString(R.string.game_registration);
    private static final String payTitleText = PlatformWrapper.getActivity().getResources()
        .getString(R.string.pay_title);
    
    /**
     * Product id of the payment in progress, shared with the pay-result runnables and
     * UnipayPayResultHandler. Only one purchase is tracked at a time, and a second addPayment
     * overwrites it.
     */
    static String currentProductId = null;
    
    private UnicomAdapter()
    {
        Utils.getInstances().initSDK(PlatformWrapper.getActivity(), 0);
    }
    
    public static void initialized()
    {
        if(PaymentWrapper.enabled() && NativeWrapper.nativeSupportCU())
        {
            String IMSI = PlatformWrapper.getImsiNumber();
            // A null IMSI, or one with any other prefix, skips creation and registration entirely.
            if(IMSI != null && IMSI.startsWith("46001")) {
                if(UnicomAdapter.adapter == null) {
                    Log.d("wwww", "mAdapter != null");
                    UnicomAdapter.adapter = new UnicomAdapter();
                } else {
                    Log.d("wwww", "mAdapter != null");
                }
                // Runs on every qualifying call, but the SDK is initialized only once because the
                // existing instance is reused.
                PaymentWrapper.setCUAdapter(UnicomAdapter.adapter);
            }
        }
    }
    /**
     * Posted rather than run directly, so the PaymentWrapper callback and the toast happen on the
     * UI thread.
     */
    static void onPaySuccess() //called from UnipayPayResultHandler
    {
    	PlatformWrapper.getCocos2dxGLSurfaceView().post(new PaySuccessRunnable());
    }
    
    public static void payFailed()
    {
    	PlatformWrapper.getCocos2dxGLSurfaceView().post(new PayFailRunnable());
    }
    
    static void log(String msg)
    {
        PlatformWrapper.LogD("CUAdapter", msg);
    }
    
    static void showToast(String msg)
    {
    	Toast.makeText(PlatformWrapper.getActivity(), msg, Toast.LENGTH_LONG).show();
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.cocos2dx.lib.PayAdapter#addPayment(java.lang.String)
     */
    @Override
    public void addPayment(String productId)
    {
        // Covers a call made before initialized created the shared instance: the purchase fails at
        // once and no SDK call is made.
        if (adapter == null)
        {
            PaymentWrapper.didFailedTransaction(productId);
            return;
        }
        log("addPayment " +  productId);
        currentProductId = productId;
        // The SDK identifies the purchase by the product's CUPayCode entry.
        String payCode = IapProductInfo.getProductInfoByKey(productId, "CUPayCode");
		String payName = IapProductInfo.getProductName(productId);
        String payPrice =  "" + IapProductInfo.getProductPrice(productId);
        Utils.getInstances().pay(PlatformWrapper.getActivity(), payCode, new UnipayPayResultHandler(this));
        
		// Analytics logging is wrapped so that any exception here is only printed and cannot
		// disturb the payment already started above.
		try
		{
		    Hashtable<Object, Object> hash = new Hashtable<Object, Object>();
		    hash.put("ProductID", currentProductId);
		    hash.put("ProductPrice", "" + IapProductInfo.getProductPrice(currentProductId));
		    hash.put("UDID", PlatformWrapper.getUid());
		    
			FlurryWrapper.logEvent("CUIAPAdapter addPayment", hash);
		} catch (Exception e)
		{
			e.printStackTrace();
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
        return "China-Unicom-SMS";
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

    /*
     * (non-Javadoc)
     * 
     * @see org.cocos2dx.lib.PayAdapter#loginAsync()
     */
    @Override
    public void loginAsync()
    {
        // This channel has no login step, so a login request is answered with failure at once,
        // while isLogin always reports true.
        PaymentWrapper.didLoginFailed();
    }
    
    @Override
    public void requestProductData(String productId)
    {   
        // No product lookup is made; the id is echoed back asynchronously as received.
        PlatformWrapper.getCocos2dxGLSurfaceView().post(new ProductsReceivedRunnable(this, productId));
    }
    
    @Override
    public void networkUnReachableNotify()
    {
        PlatformWrapper.getCocos2dxGLSurfaceView().post(new NetworkUnreachableToastRunnable(this));
        return;
    }
    
    @Override
    public boolean networkReachable()    //check if a SIM card IMSI is available
    {
        String IMSI = PlatformWrapper.getImsiNumber();
        // Reachability here only means an IMSI longer than 10 characters exists. For example, a
        // 15-digit IMSI passes, while a null or 10-character one fails; the actual network state
        // is not checked.
        return IMSI != null && IMSI.length() > 10;
    }
    
    @Override
    public void setPayMode(int paymode) {
    }
}
