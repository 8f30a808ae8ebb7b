package org.cocos2dx.unicom;

import android.util.Log;
import android.widget.Toast;

import com.unicom.dcLoader.Utils;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Hashtable;

import org.cocos2dx.lib.NativeWrapper;
import org.cocos2dx.lib.aa;
import org.cocos2dx.lib.ae;
import org.cocos2dx.lib.af;
import org.cocos2dx.lib.ap;
import org.cocos2dx.lib.bk;

public class UnicomAdapter implements ap
{
    Format dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
    private static UnicomAdapter adapter = null;
    private static final String loginTitleText = bk.getActivity().getResources()
        .getString(R.string.game_registration);
    private static final String payTitleText = bk.getActivity().getResources()
        .getString(R.string.pay_title);
    
    static String currentProductId = null;
    
    private UnicomAdapter()
    {
        Utils.getInstances().initSDK(bk.getActivity(), 0);
    }
    
    public static void initialized()
    {
        if(af.enabled() && NativeWrapper.nativeSupportCU())
        {
            String IMSI = bk.getImsiNumber();
            if(IMSI != null && IMSI.startsWith("46001")) {
                if(UnicomAdapter.adapter == null) {
                    Log.d("wwww", "mAdapter != null");
                    UnicomAdapter.adapter = new UnicomAdapter();
                } else {
                    Log.d("wwww", "mAdapter != null");
                }
                af.setCUAdapter(UnicomAdapter.adapter);
            }
        }
    }
    static void onPaySuccess() //called from UnipayPayResultHandler
    {
    	bk.getCocos2dxGLSurfaceView().post(new PaySuccessRunnable());
    }
    
    public static void payFailed()
    {
    	bk.getCocos2dxGLSurfaceView().post(new PayFailRunnable());
    }
    
    static void log(String msg)
    {
        bk.LogD("CUAdapter", msg);
    }
    
    static void showToast(String msg)
    {
    	Toast.makeText(bk.getActivity(), msg, Toast.LENGTH_LONG).show();
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.cocos2dx.lib.ap#addPayment(java.lang.String)
     */
    @Override
    public void addPayment(String productId)
    {
        if (adapter == null)
        {
            af.didFailedTransaction(productId);
            return;
        }
        log("addPayment " +  productId);
        currentProductId = productId;
        String payCode = ae.getProductInfoByKey(productId, "CUPayCode");
		String payName = ae.getProductName(productId);
        String payPrice =  "" + ae.getProductPrice(productId);
        Utils.getInstances().pay(bk.getActivity(), payCode, new UnipayPayResultHandler(this));
        
		try
		{
		    Hashtable<Object, Object> hash = new Hashtable<Object, Object>();
		    hash.put("ProductID", currentProductId);
		    hash.put("ProductPrice", "" + ae.getProductPrice(currentProductId));
		    hash.put("UDID", bk.getUid());
		    
			aa.logEvent("CUIAPAdapter addPayment", hash);
		} catch (Exception e)
		{
			e.printStackTrace();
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
        return "China-Unicom-SMS";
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

    /*
     * (non-Javadoc)
     * 
     * @see org.cocos2dx.lib.ap#loginAsync()
     */
    @Override
    public void loginAsync()
    {
        af.didLoginFailed();
    }
    
    @Override
    public void requestProductData(String productId)
    {   
        bk.getCocos2dxGLSurfaceView().post(new ProductsReceivedRunnable(this, productId));
    }
    
    @Override
    public void networkUnReachableNotify()
    {
        bk.getCocos2dxGLSurfaceView().post(new NetworkUnreachableToastRunnable(this));
        return;
    }
    
    @Override
    public boolean networkReachable()    //check if a SIM card IMSI is available
    {
        String IMSI = bk.getImsiNumber();
        return IMSI != null && IMSI.length() > 10;
    }
    
    @Override
    public void setPayMode(int paymode) {
    }
}
