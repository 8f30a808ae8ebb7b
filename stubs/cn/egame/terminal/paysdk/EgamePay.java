/*
 * STAND-IN for the China Telecom Egame payment SDK's pay call (cn.egame.terminal.paysdk).
 * Nothing is charged. A payment answers the listener on the main thread after the call returns,
 * with the pay code it was given: unpaid (payCancel, the user did not confirm the charge) unless a
 * test's own call setPaid(true) makes it paySuccess; payFailed(NO_PAYCODE) without a pay code.
 */
package cn.egame.terminal.paysdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

public final class EgamePay {
	public static final int NO_PAYCODE = -1;
	private static volatile boolean paid = false;

	private EgamePay() {
	}

	/** Set by a test's own call: whether the user confirms the charge. */
	public static void setPaid(boolean value) {
		paid = value;
	}

	public static void pay(Context context, String payCode, EgamePayListener listener) {
		Log.d("EgamePay", "pay " + payCode + (TextUtils.isEmpty(payCode) ? " -> no pay code" : paid ? " -> paid" : " -> cancelled"));
		new Handler(Looper.getMainLooper()).post(new Answer(listener, payCode));
	}

	private static final class Answer implements Runnable {
		private final EgamePayListener listener;
		private final String payCode;
		private final boolean paidNow;

		Answer(EgamePayListener listener, String payCode) {
			this.listener = listener;
			this.payCode = payCode;
			this.paidNow = paid;
		}

		public void run() {
			if (TextUtils.isEmpty(payCode)) {
				listener.payFailed(payCode, NO_PAYCODE);
			} else if (paidNow) {
				listener.paySuccess(payCode);
			} else {
				listener.payCancel(payCode);
			}
		}
	}
}
