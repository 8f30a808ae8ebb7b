/*
 * STAND-IN for the UnionPay mobile payment (UPOMP) plug-in: the outside activity that takes an
 * order XML (extra "xml", with "action_cmd") and gives back its answer as upomp XML (extra "xml"
 * of the result). Plain: no payment screen. It echoes the order's merchantId, merchantOrderId and
 * merchantOrderTime and answers respCode "0000" (paid) only after a test's own call to
 * setPaid(true); otherwise the order is left unpaid.
 */
package com.unionpay.upomp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UpompPlugin extends Activity {
	private static boolean paid = false;

	/** A test's own call: whether the user pays the orders that follow. */
	public static void setPaid(boolean value) {
		paid = value;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		byte[] order = getIntent().getByteArrayExtra("xml");
		String xml = order == null ? "" : new String(order);
		boolean payable = paid && "cmd_pay_plugin".equals(getIntent().getStringExtra("action_cmd"));
		String answer = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><upomp>"
				+ element("merchantId", xml) + element("merchantOrderId", xml) + element("merchantOrderTime", xml)
				+ "<respCode>" + (payable ? "0000" : "0001") + "</respCode>"
				+ "<respDesc>" + (payable ? "paid" : "not paid") + "</respDesc></upomp>";
		Intent data = new Intent();
		data.putExtra("xml", answer.getBytes());
		setResult(RESULT_OK, data);
		finish();
	}

	private static String element(String name, String xml) {
		Matcher m = Pattern.compile("<" + name + ">([^<]*)</" + name + ">").matcher(xml);
		return "<" + name + ">" + (m.find() ? m.group(1) : "") + "</" + name + ">";
	}
}
