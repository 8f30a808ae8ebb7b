package org.cocos2dx.egame;

import android.app.AlertDialog;

import cn.egame.terminal.paysdk.EgamePay;

import org.cocos2dx.lib.IapProductInfo;
import org.cocos2dx.lib.NativeWrapper;
import org.cocos2dx.lib.PayAdapter;
import org.cocos2dx.lib.PaymentWrapper;
import org.cocos2dx.lib.PlatformWrapper;
import org.cocos2dx.lib.R;

/**
 * China Telecom SMS billing through the Egame SDK. An instance exists only after initialized()
 * accepts the SIM; the product's "DXSMSKey" is its pay code.
 */
public class EgamePayAdapter implements PayAdapter {
	/**
	 * Kept from addPayment until EgamePayCallback reports the result. One purchase at a time.
	 */
	static String pendingProductId = null;

	private static EgamePayAdapter instance = null;
	private final EgamePayCallback payCallback;

	private EgamePayAdapter() {
		payCallback = new EgamePayCallback(this);
	}

	private static void log(String message) {
		PlatformWrapper.LogD("EgamePayAdapter", message);
	}

	/**
	 * China Telecom IMSIs start with 46003, 46005 or 46011.
	 */
	public static void initialized() {
		String IMSI = PlatformWrapper.getImsiNumber();
		if (PaymentWrapper.enabled() && NativeWrapper.nativeSupportCT() && IMSI != null
				&& (IMSI.startsWith("46003") || IMSI.startsWith("46005") || IMSI.startsWith("46011"))) {
			instance = new EgamePayAdapter();
			PaymentWrapper.setCTAdapter(instance);
		}
	}

	@Override
	public void addPayment(String productId) {
		log("addPayment " + productId);
		if (instance == null) {
			PaymentWrapper.didFailedTransaction(productId);
			return;
		}
		// A second purchase started before the first reports would overwrite this id.
		pendingProductId = productId;
		String payCode = IapProductInfo.getProductInfoByKey(productId, "DXSMSKey");
		EgamePay.pay(PlatformWrapper.getActivity(), payCode, payCallback);
	}

	/**
	 * Offers to pay the pending product again after a failed charge; the other button only closes
	 * the dialog.
	 */
	void showRetryDialog() {
		new AlertDialog.Builder(PlatformWrapper.getActivity())
				.setMessage(R.string.payment_failed)
				.setPositiveButton(R.string.pay_retry, new EgameRetryDialogListener(this))
				.setNegativeButton(android.R.string.cancel, new EgameDismissDialogListener(this))
				.create().show();
	}

	@Override
	public String getAdapterName() {
		return "egame";
	}

	@Override
	public boolean isLogin() {
		// SMS billing has no account, so the login always counts as done.
		return true;
	}

	@Override
	public void loginAsync() {
		// afterLogin reaches this only when isLogin is false, which never happens here; if called,
		// it reports a failure.
		PaymentWrapper.didLoginFailed();
	}

	/**
	 * SMS billing needs only the SIM.
	 */
	@Override
	public boolean networkReachable() {
		String IMSI = PlatformWrapper.getImsiNumber();
		// A full IMSI has up to 15 digits; a null or short value counts as no usable SIM.
		return IMSI != null && IMSI.length() > 10;
	}

	@Override
	public void networkUnReachableNotify() {
		// The toast is posted through the GL view, so it is not shown from the caller's thread.
		PlatformWrapper.getCocos2dxGLSurfaceView().post(new EgameNetworkUnreachableToast(this));
	}

	@Override
	public void requestProductData(String productId) {
		PlatformWrapper.getCocos2dxGLSurfaceView().post(new EgameProductsReceivedTask(this, productId));
	}

	@Override
	public void setPayMode(int payMode) {
	}
}
