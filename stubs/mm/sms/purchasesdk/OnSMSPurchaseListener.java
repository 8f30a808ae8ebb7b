/*
 * STAND-IN for the China Mobile MM SMS purchase SDK's callback (mm.sms.purchasesdk.OnSMSPurchaseListener).
 */
package mm.sms.purchasesdk;

import java.util.HashMap;

public interface OnSMSPurchaseListener {
	/** code is SMSPurchase.ORDER_OK or one of its failure codes; info holds the pay code and the order. */
	void onBillingFinish(int code, HashMap info);

	void onInitFinish(int code);
}
