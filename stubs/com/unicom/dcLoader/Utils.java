/*
 * STAND-IN for the China Unicom SMS payment SDK (com.unicom.dcLoader.Utils). No SMS is sent and
 * nothing is charged. A payment answers the listener on the main thread after the call returns,
 * with the pay code it was given: unpaid (PAY_CANCEL, the user did not confirm the charge) unless
 * a test's own call setPaid(true) makes it PAY_SUCCESS; PAY_FAILED before initSDK or without a pay
 * code. The third value is the reason in words. initSDK's mode is not used.
 */
package com.unicom.dcLoader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

public class Utils {
	public static final int PAY_SUCCESS = 9;
	public static final int PAY_FAILED = 2;
	public static final int PAY_CANCEL = 3;

	private static final Utils instance = new Utils();
	private static volatile boolean paid = false;
	private boolean initialized = false;

	public interface UnipayPayResultListener {
		void PayResult(String payCode, int resultCode, String reason);
	}

	public static Utils getInstances() {
		return instance;
	}

	/** Set by a test's own call: whether the user confirms the charge. */
	public static void setPaid(boolean value) {
		paid = value;
	}

	public void initSDK(Context context, int mode) {
		initialized = true;
	}

	public void pay(Context context, String payCode, UnipayPayResultListener listener) {
		int code;
		String reason;
		if (!initialized) {
			code = PAY_FAILED;
			reason = "not initialized";
		} else if (TextUtils.isEmpty(payCode)) {
			code = PAY_FAILED;
			reason = "no pay code";
		} else if (paid) {
			code = PAY_SUCCESS;
			reason = "paid";
		} else {
			code = PAY_CANCEL;
			reason = "the user did not confirm the charge";
		}
		Log.d("Unipay", "pay " + payCode + " -> " + code + " " + reason);
		new Handler(Looper.getMainLooper()).post(new Answer(listener, payCode, code, reason));
	}

	private static final class Answer implements Runnable {
		private final UnipayPayResultListener listener;
		private final String payCode;
		private final int code;
		private final String reason;

		Answer(UnipayPayResultListener listener, String payCode, int code, String reason) {
			this.listener = listener;
			this.payCode = payCode;
			this.code = code;
			this.reason = reason;
		}

		public void run() {
			listener.PayResult(payCode, code, reason);
		}
	}
}
