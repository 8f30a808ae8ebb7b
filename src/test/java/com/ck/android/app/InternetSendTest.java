package com.ck.android.app;

import static org.junit.Assert.assertEquals;

import com.ck.android.app.tools.Base64;
import com.ck.android.app.tools.Util;

import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Test;

public class InternetSendTest {
	/**
	 * A request's json_data is the JSON of its fields plus their sign, in Base64, then ckEncode'd
	 * (reversed); the code's own decode, ckEncode_1, undoes that.
	 */
	@Test
	public void jsonDataIsSignedJsonInReversedBase64() throws Exception {
		InternetSend.mSecret_key = "secret";
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("money", "6");
		map.put("app", "key");
		map.put("product_name", "宝石");

		String data = InternetSend.get_JsonData(map);

		String base64 = new StringBuilder(data).reverse().toString();
		assertEquals(base64, Util.ckEncode_1(data));
		JSONObject json = new JSONObject(new String(Base64.decode(base64), "UTF-8"));
		assertEquals("6", json.getString("money"));
		assertEquals("宝石", json.getString("product_name"));
		// sign = md5(md5(values in key order) + secret key)
		assertEquals(Util.getMd5(Util.getMd5("key6宝石") + "secret"), json.getString("sign"));
	}
}
