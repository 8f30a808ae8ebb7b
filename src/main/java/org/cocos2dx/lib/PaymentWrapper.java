package org.cocos2dx.lib;

import android.os.Handler;

/**
 * Static payment hub between the native game and the PayAdapters. Each adapter registers itself
 * from its initialized() when the SIM and the native switches allow it; the hub picks one and
 * reports every result to native code through the GL view.
 */
public class PaymentWrapper {
	private static PayAdapter mCMMMAdapter = null;
	private static PayAdapter mCUAdapter = null;
	private static PayAdapter mCTAdapter = null;
	private static PayAdapter mWeixinAdapter = null;
	private static boolean weiXinState = false;

	private static void log(String aLog) {
		PlatformWrapper.LogD("PaymentWrapper", aLog);
	}

	public static boolean enabled() {
		boolean ret = NativeWrapper.nativeIAPEnabled();
		if (!ret) {
			log("nativeEnabled return false!");
		}
		return ret;
	}

	public static void setCMMMAdapter(PayAdapter adapter) {
		log("setCMMMAdapter");
		mCMMMAdapter = adapter;
	}

	public static void setCUAdapter(PayAdapter adapter) {
		log("setCUAdapter");
		mCUAdapter = adapter;
	}

	public static void setCTAdapter(PayAdapter adapter) {
		log("setCTAdapter");
		mCTAdapter = adapter;
	}

	public static void setWeixinAdapter(PayAdapter adapter) {
		log("setWeixinAdapter");
		mWeixinAdapter = adapter;
	}

	/**
	 * The carrier adapter that accepted the SIM (each checks its own IMSI prefix, so at most one
	 * does), and WeiXin when there is none.
	 */
	static PayAdapter getAdapter() {
		// The checks run in this order, so if several adapters were set, the first one set here
		// wins.
		if (mCMMMAdapter != null) {
			return mCMMMAdapter;
		}
		if (mCUAdapter != null) {
			return mCUAdapter;
		}
		if (mCTAdapter != null) {
			return mCTAdapter;
		}
		// May be null; addPayment then reports a failed transaction.
		return mWeixinAdapter;
	}

	public static void addPayment(String productId) {
		log("addPayment: " + productId);
		PayAdapter adapter = getAdapter();
		// The failure is reported at once, with no preparePay, when IAP is off or no adapter
		// registered.
		if (!enabled() || adapter == null) {
			didFailedTransaction(productId);
			return;
		}
		// Runs before adapter.addPayment, so a charge never starts without it.
		SessionReporter.preparePay(productId);
		adapter.addPayment(productId);
	}

	/**
	 * Called by the game once its player has logged in: pending payment confirmations are uploaded,
	 * the VIP state is refreshed and the pay channel's login is reported.
	 */
	public static void afterLogin() {
		log("afterLogin");
		// These two run even when IAP is disabled or no adapter is set.
		SessionReporter.uploadAllPay();
		SessionReporter.updateVipInfo();
		PayAdapter adapter = getAdapter();
		if (enabled() && adapter != null) {
			// Adapters that always report isLogin, such as the SMS ones, succeed at once.
			if (adapter.isLogin()) {
				didLoginSuccess();
			} else {
				adapter.loginAsync();
			}
		}
	}

	public static void requestProductData(String productId, int itemIndex, int vipItemIndex) {
		log("requestProductData: " + productId + " " + itemIndex + " " + vipItemIndex);
		PayAdapter adapter = getAdapter();
		if (enabled() && adapter != null) {
			adapter.requestProductData(productId);
		} else {
			Handler handler = PlatformWrapper.getUIHandler();
			if (handler != null) {
				// Native code gets no product callback on this path, only the AlertDialogTask.
				handler.post(new AlertDialogTask());
			}
		}
	}

	public static boolean networkReachable() {
		PayAdapter adapter = getAdapter();
		// No adapter counts as unreachable.
		return adapter != null && adapter.networkReachable();
	}

	public static void networkUnReachableNotify() {
		PayAdapter adapter = getAdapter();
		if (adapter != null) {
			adapter.networkUnReachableNotify();
		}
	}

	public static void networkDisableNotify(boolean hasReachableNetwork) {
		log("networkDisableNotify: " + hasReachableNetwork);
		// Only the unreachable case notifies; true does nothing.
		if (!hasReachableNetwork) {
			networkUnReachableNotify();
		}
	}

	/**
	 * The game tells whether WeChat is installed; WeixinAdapter hands the flag on with each order.
	 */
	public static void OpenWeiXinState(boolean isInstallWechat) {
		Handler handler = PlatformWrapper.getUIHandler();
		if (handler != null) {
			// With no UI handler the flag is not handed on.
			handler.post(new WeiXinStateTask(isInstallWechat));
		}
	}

	public static void setWeiXinState(boolean state) {
		log("setWeiXinState: " + state);
		weiXinState = state;
	}

	public static boolean getState() {
		return weiXinState;
	}

	public static void didCompleteTransaction(String productId) {
		log("didCompleteTransaction: " + productId);
		// confirmPay is called before the success is posted to native code.
		SessionReporter.confirmPay(productId);
		PlatformWrapper.getCocos2dxGLSurfaceView().post(new CompleteTransactionTask(productId));
	}

	public static void didFailedTransaction(String productId) {
		log("didFailedTransaction: " + productId);
		// Failures are neither confirmed nor queued with the server.
		PlatformWrapper.getCocos2dxGLSurfaceView().post(new FailedTransactionTask(productId));
	}

	public static void didReceivedProducts(String productId) {
		log("didReceivedProducts: " + productId);
		PlatformWrapper.getCocos2dxGLSurfaceView().post(new ReceivedProductsTask(productId));
	}

	public static void didLoginSuccess() {
		log("didLoginSuccess");
		// Two posts: the result goes to native code through the GL view, the toast goes through
		// the UI handler.
		PlatformWrapper.getCocos2dxGLSurfaceView().post(new LoginSuccessTask());
		PlatformWrapper.getUIHandler().post(new LoginResultToastTask(true));
	}

	public static void didLoginFailed() {
		log("didLoginFailed");
		PlatformWrapper.getCocos2dxGLSurfaceView().post(new LoginFailedTask());
		PlatformWrapper.getUIHandler().post(new LoginResultToastTask(false));
	}
}
