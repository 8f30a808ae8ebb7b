/*
 * STAND-IN for the China Mobile MM SMS purchase SDK (mm.sms.purchasesdk.SMSPurchase). No SMS is
 * sent and nothing is charged. smsInit answers INIT_OK once the app's id and key are set. An order
 * answers on the main thread after the call returns: unpaid (ORDER_CANCELED, the user did not
 * confirm the charge) unless a test's own call setPaid(true) makes it ORDER_OK; NOT_INITIALIZED
 * before smsInit, BAD_PAYCODE without a pay code.
 */
package mm.sms.purchasesdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;

public class SMSPurchase {
	public static final int INIT_OK = 100;
	public static final int INIT_NO_APP_INFO = 101;
	public static final int ORDER_OK = 1001;
	public static final int ORDER_CANCELED = 1002;
	public static final int NOT_INITIALIZED = 1003;
	public static final int BAD_PAYCODE = 1004;

	private static final SMSPurchase instance = new SMSPurchase();
	private static volatile boolean paid = false;
	private String appId;
	private String appKey;
	private boolean initialized = false;

	public static SMSPurchase getInstance() {
		return instance;
	}

	/** Set by a test's own call: whether the user confirms the charge. */
	public static void setPaid(boolean value) {
		paid = value;
	}

	public static String getReason(int code) {
		switch (code) {
		case INIT_OK:
			return "initialized";
		case INIT_NO_APP_INFO:
			return "no app id or key";
		case ORDER_OK:
			return "paid";
		case ORDER_CANCELED:
			return "the user did not confirm the charge";
		case NOT_INITIALIZED:
			return "not initialized";
		case BAD_PAYCODE:
			return "no pay code";
		default:
			return "unknown code " + code;
		}
	}

	public void setAppInfo(String appId, String appKey) {
		this.appId = appId;
		this.appKey = appKey;
	}

	public void smsInit(Context context, OnSMSPurchaseListener listener) {
		initialized = !TextUtils.isEmpty(appId) && !TextUtils.isEmpty(appKey);
		post(new Answer(listener, initialized ? INIT_OK : INIT_NO_APP_INFO, null));
	}

	public void smsOrder(Context context, String payCode, OnSMSPurchaseListener listener) {
		int code;
		if (!initialized) {
			code = NOT_INITIALIZED;
		} else if (TextUtils.isEmpty(payCode)) {
			code = BAD_PAYCODE;
		} else if (paid) {
			code = ORDER_OK;
		} else {
			code = ORDER_CANCELED;
		}
		Log.d("SMSPurchase", "order " + payCode + " -> " + code + " " + getReason(code));
		post(new Answer(listener, code, new HashMap<String, String>()));
	}

	private static void post(Runnable answer) {
		new Handler(Looper.getMainLooper()).post(answer);
	}

	private static final class Answer implements Runnable {
		private final OnSMSPurchaseListener listener;
		private final int code;
		private final HashMap<String, String> info;

		/** info null: the answer to smsInit. */
		Answer(OnSMSPurchaseListener listener, int code, HashMap<String, String> info) {
			this.listener = listener;
			this.code = code;
			this.info = info;
		}

		public void run() {
			if (info == null) {
				listener.onInitFinish(code);
			} else {
				listener.onBillingFinish(code, info);
			}
		}
	}
}
