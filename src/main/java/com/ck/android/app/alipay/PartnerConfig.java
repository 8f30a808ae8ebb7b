package com.ck.android.app.alipay;

/**
 * The Alipay partner, seller and RSA private key. They are not built in: GetOrderIdTask fills
 * them from the reply to an order of that channel, so they stay empty (and
 * AliPayUtil.checkInfo refuses) until one is placed.
 */
public class PartnerConfig {
	public static String PARTNER = "";
	public static String SELLER = "";
	/**
	 * Base64 PKCS#8 text, as Rsa.sign expects.
	 */
	public static String RSA_PRIVATE = "";
}
