/*
 * Connects the game's payment layer to an SMS billing SDK. initialized() creates the single
 * adapter only when native code and the IMSI allow it, and registers it with PaymentWrapper, which
 * then calls addPayment and the other PayAdapter methods. A purchase stores its product id in the
 * static pendingProductId and places an SMS order. The SDK answers through CMMMPurchaseListener,
 * whose onBillingFinish reaches the static method here to report the outcome and clear the id. Its
 * init callback sets isInited, and addPayment refuses orders until then.
 */
package org.cocos2dx.cmmm;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.util.Hashtable;

import mm.sms.purchasesdk.SMSPurchase;

import org.cocos2dx.lib.FlurryWrapper;
import org.cocos2dx.lib.IapProductInfo;
import org.cocos2dx.lib.PayAdapter;
import org.cocos2dx.lib.PaymentWrapper;
import org.cocos2dx.lib.PlatformWrapper;
import org.cocos2dx.lib.NativeWrapper;

public class CMMMAdapter implements PayAdapter {
	/**
	 * Product id of the order in flight, shared by addPayment and the static onBillingFinish
	 * callback, and reset to null after each outcome.
	 */
	private static String pendingProductId = null;
	
    private static SMSPurchase smsPurchase = null;
	private static CMMMPurchaseListener purchaseListener = null;
	
	/**
	 * Set by CMMMPurchaseListener.onInitFinish. addPayment fails every order while this is false.
	 */
	public static boolean isInited = false;

	private static CMMMAdapter instance = null;
	
	private CMMMAdapter () {
		// An exception during SDK setup is printed and swallowed, so the adapter is still created
		// and registered. isInited then changes only if the init callback runs.
		try {
			smsPurchase = SMSPurchase.getInstance();
			smsPurchase.setAppInfo("YOUR_CMMM_APP_ID", "YOUR_CMMM_APP_KEY");
		    CMMMDialogHandler dialogHandler = new CMMMDialogHandler(PlatformWrapper.getActivity());
		    purchaseListener = new CMMMPurchaseListener(PlatformWrapper.getActivity(), dialogHandler);
	        // The listener passed here is the one whose onInitFinish sets isInited and whose
	        // onBillingFinish reports each order.
	        smsPurchase.smsInit(PlatformWrapper.getActivity(), purchaseListener);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private static void log (String message) {
		PlatformWrapper.LogD("CMMMAdapter", message);
	}
	
	/**
	 * The adapter is created only when native code reports CMGC support and the IMSI starts with
	 * one of the listed prefixes. Otherwise PaymentWrapper never receives an adapter.
	 */
	public static void initialized () {
	    String IMSI = PlatformWrapper.getImsiNumber();
		if (NativeWrapper.nativeSupportCMGC() &&
		    IMSI != null && (IMSI.startsWith("46000") || IMSI.startsWith("46002") || IMSI.startsWith("46007"))) {
			instance = new CMMMAdapter();
			PaymentWrapper.setCMMMAdapter(instance);
		}
	}
	
	public static void onBillingFinish (int orderID) {
		log("billing finish, status code = " + orderID);
		// Only these two result codes count as success. Every other code fails the pending
		// product.
		if (orderID == 1214 ||
			orderID == 1001) {
			PaymentWrapper.didCompleteTransaction(pendingProductId);
			Hashtable<String, String> eventParams = new Hashtable<String, String>();
			// The analytics event maps the product's name to its price as text.
			eventParams.put(IapProductInfo.getProductName(pendingProductId), "" + IapProductInfo.getProductPrice(pendingProductId));
			FlurryWrapper.logEvent("Payment From CMMM", eventParams);
			pendingProductId = null;
		} else {
			PaymentWrapper.didFailedTransaction(pendingProductId);
			SMSPurchase.getReason(orderID);
			pendingProductId = null;
		}
	}
	
	@Override
    public void addPayment (String productId) {
		// instance is null when initialized() declined to create the adapter, so the product fails
		// at once.
		if (instance == null) {
			PaymentWrapper.didFailedTransaction(productId);
			return;
		}
		
		if (!isInited) {
            // The toast is posted to the GL view instead of being shown on the calling thread.
            PlatformWrapper.getCocos2dxGLSurfaceView().post(new CMMMNotInitToast(this));
            PaymentWrapper.didFailedTransaction(productId);
            pendingProductId = null;
			return;
		}
		
		// This is set before ordering so that onBillingFinish can report this product. A second
		// addPayment before the callback overwrites it.
		pendingProductId = productId;
		String payCode = IapProductInfo.getProductInfoByKey(pendingProductId, "CMMMPayCode");
		if ("ACTIVATE_PRODUCT".equals(pendingProductId)) {
			smsPurchase.smsOrder(PlatformWrapper.getActivity(), payCode, purchaseListener);
		} else {
			smsPurchase.smsOrder(PlatformWrapper.getActivity(), payCode, purchaseListener);
		}
    }

	@Override
    public String getAdapterName () {
		return "cmmm";
    }

	@Override
    public boolean isLogin () {
		return true;
    }

	@Override
    public void loginAsync () {
		PaymentWrapper.didLoginFailed();
    }

	@Override
    public boolean networkReachable () {
		// A subscriber id longer than 10 characters counts as reachable without any connectivity
		// check. Otherwise an available active network is required. For example, a null id with no
		// active network gives false.
		boolean result = false;
		TelephonyManager telManager = (TelephonyManager) PlatformWrapper.getActivity().getSystemService(Context.TELEPHONY_SERVICE);
		String IMSI = telManager.getSubscriberId();
		if (IMSI != null && IMSI.length() > 10) {
			result = true;
		} else {
			ConnectivityManager conManager = (ConnectivityManager) PlatformWrapper.getActivity()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = conManager.getActiveNetworkInfo();
			if (netInfo != null && netInfo.isAvailable()) {
				result = true;
			}
		}
		return result;
    }

	@Override
    public void networkUnReachableNotify () {
		PlatformWrapper.getCocos2dxGLSurfaceView().post(new CMMMNetworkUnreachableToast(this));
    }

	@Override
    public void requestProductData (String productId) {
		PlatformWrapper.getCocos2dxGLSurfaceView().post(new CMMMProductsReceivedTask(this, productId));
    }

	/**
	 * This adapter ignores paymode.
	 */
	@Override
    public void setPayMode (int paymode) {
    }

}
