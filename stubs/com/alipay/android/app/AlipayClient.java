/*
 * STAND-IN for the Alipay mobile payment client (the outside SDK that takes a signed order and
 * lets the user pay it). Plain: only the members the pay platform calls. It answers UNPAID
 * unless a test's own call to setPaid(true) says the user pays, and even then only for an order
 * that names its trade number and carries a signature.
 */
package com.alipay.android.app;

import android.content.Context;

public class AlipayClient {
	public static final int UNPAID = 0;
	public static final int PAID = 1;

	private static boolean paid = false;

	/** A test's own call: whether the user pays the orders that follow. */
	public static void setPaid(boolean value) {
		paid = value;
	}

	public AlipayClient(Context context) {
	}

	/** Blocks while the order is paid; answers PAID or UNPAID. */
	public int pay(String orderInfo) {
		boolean signed = orderInfo != null && orderInfo.contains("out_trade_no=\"")
				&& orderInfo.contains("&sign=\"") && !orderInfo.contains("&sign=\"\"");
		return paid && signed ? PAID : UNPAID;
	}
}
