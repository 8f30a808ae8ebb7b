/*
 * STAND-IN for the pay platform's server (api.example/v5/...: orders, server time and switches,
 * logout, record URL, cloud saves) and for the phone-card recharge server (pay.example, the SZF
 * plug-in's initialization, entry and query). Answers are computed from the request:
 * - api.example checks the token (Base64 "app.md5(time+app+secret)[0:16].time") and the json_data
 *   (ckEncode'd, i.e. reversed, Base64 JSON whose "sign" is md5(md5(values in key order)+secret))
 *   against the secrets of the app keys the code uses, and answers {"status":"ok"|"error","data"}.
 *   An order's reply brings the channel's keys as the client decodes them, Base64 of the reversed
 *   value: Alipay (order type 5) a partner id and an RSA key of this server's own, phone card (20)
 *   a merchant id and key, WeChat (65) an app id; UnionPay (100) gets its order XML.
 * - pay.example cannot read the fields (the client encrypts each with the card server's public
 *   key), only that they are there. A recharge is unpaid unless a test's or run's own call
 *   setCardPaid(true) says the card pays.
 */
package org.cocos2dx.server;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.cocos2dx.server.StandInServer.Request;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.brirolix.android.mobilegamerechargetool.Property;
import com.sun.net.httpserver.HttpExchange;

public class PayRoutes {
	/** App key -> secret: the game's (the native game's stand-in) and the SDK demo's. */
	static final Map<String, String> SECRETS = new HashMap<String, String>();
	public static final String ALIPAY_PARTNER = "2088000000000042";
	public static final String SZF_MERCHANT = "standin-szf-merchant";
	public static final String SZF_KEY = "standin-szf-key";
	public static final String WECHAT_APP_ID = "wxstandin0000042";
	static final String ALIPAY_KEY;

	static {
		SECRETS.put("standin-publisher-0001", "standin-secret-0001");
		SECRETS.put("YOUR_APP_KEY", "YOUR_SECRET_KEY");
		try {
			KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
			generator.initialize(1024);
			ALIPAY_KEY = Base64.getEncoder().encodeToString(generator.generateKeyPair().getPrivate().getEncoded());
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Orders made, by id, with their type; "cancelled" once cancelled. */
	public static final Map<String, String> orders = Collections.synchronizedMap(new LinkedHashMap<String, String>());
	/** Cloud saves: app/uid/key -> version -> data, in the order archived. */
	private static final Map<String, Map<String, String>> saves = new HashMap<String, Map<String, String>>();
	private static volatile boolean cardPaid = false;
	private static int cardEntries = 0;

	public static void install() {
		String[] calls = { "Order/getOrderId", "Order/record", "Order/cancelOrder", "unit/serverTime",
				"unit/switchConfig", "user/logout", "storage/archive", "storage/getList", "storage/delete",
				"storage/getLastestData" };
		for (String call : calls) {
			StandInServer.route("api.example/v5/" + call, PayRoutes::platform);
		}
		StandInServer.route("pay.example/interface/version3/plugin/initialization.aspx", PayRoutes::cardInit);
		StandInServer.route("pay.example/interface/version3/plugin/entry.aspx", PayRoutes::cardEntry);
		StandInServer.route("pay.example/interface/version3/plugin/query.aspx", PayRoutes::cardQuery);
	}

	/** A test's or run's own call: whether the phone cards submitted pay. */
	public static void setCardPaid(boolean paid) {
		cardPaid = paid;
	}

	static void platform(Request request, HttpExchange exchange) throws IOException {
		Map<String, String> form = StatsTunnelRoutes.form(new String(request.body, StandardCharsets.UTF_8));
		Object data;
		boolean ok = false;
		try {
			String[] token = new String(Base64.getDecoder().decode(String.valueOf(form.get("token"))),
					StandardCharsets.UTF_8).split("\\.");
			String secret = token.length == 3 ? SECRETS.get(token[0]) : null;
			JSONObject json = json(form.get("json_data"));
			if (secret == null || !GameRoutes.md5(token[2] + token[0] + secret).startsWith(token[1]) || token[1].length() != 16) {
				data = "bad token";
			} else if (json != null && !json.optString("sign").equals(GameRoutes.md5(GameRoutes.md5(values(json)) + secret))) {
				data = "bad sign";
			} else {
				data = answer(request.path.substring("/v5/".length()), token[0], json);
				ok = !(data instanceof String && ((String) data).startsWith("error: "));
			}
		} catch (IllegalArgumentException e) {
			data = "bad request: " + e.getMessage();
		} catch (JSONException e) {
			data = "bad json_data: " + e.getMessage();
		}
		try {
			String body = new JSONObject().put("status", ok ? "ok" : "error").put("data", data).toString();
			StandInServer.reply(exchange, 200, "application/json", body);
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	/** json_data as sent: ckEncode'd (reversed) Base64 JSON; null when there is none. */
	static JSONObject json(String jsonData) throws JSONException {
		if (jsonData == null || jsonData.length() == 0) {
			return null;
		}
		String base64 = new StringBuilder(jsonData).reverse().toString();
		return new JSONObject(new String(Base64.getMimeDecoder().decode(base64), StandardCharsets.UTF_8));
	}

	/** The values but the sign's, in the order of their keys. */
	static String values(JSONObject json) {
		List<String> keys = new ArrayList<String>();
		for (Iterator<String> it = json.keys(); it.hasNext();) {
			keys.add(it.next());
		}
		Collections.sort(keys);
		StringBuilder values = new StringBuilder();
		for (String key : keys) {
			values.append(key.equals("sign") ? "" : String.valueOf(json.opt(key)));
		}
		return values.toString();
	}

	/** The data of a checked call; a String starting "error: " refuses it. */
	static synchronized Object answer(String call, String app, JSONObject json) throws JSONException {
		if (call.equals("unit/serverTime")) {
			return String.valueOf(System.currentTimeMillis() / 1000);
		}
		if (call.equals("unit/switchConfig")) {
			return new JSONObject().put("general", "1").put("heartbeat", "1").put("storage", "1");
		}
		if (json == null) {
			return "error: json_data missing";
		}
		if (call.equals("Order/getOrderId")) {
			return order(json);
		}
		if (call.equals("Order/cancelOrder")) {
			String id = json.optString("order_id");
			if (!orders.containsKey(id)) {
				return "error: no order " + id;
			}
			orders.put(id, "cancelled");
			return "cancelled";
		}
		if (call.equals("Order/record")) {
			return new JSONObject().put("url", "http://api.example/v5/Order/recordPage?app=" + app);
		}
		if (call.equals("user/logout")) {
			return "logged out";
		}
		String saveKey = app + "/" + json.optString("uid") + "/" + json.optString("key");
		Map<String, String> versions = saves.get(saveKey);
		if (json.optString("key").length() == 0) {
			return "error: key missing";
		} else if (call.equals("storage/archive")) {
			if (json.optString("version").length() == 0 || json.optString("data").length() == 0) {
				return "error: version or data missing";
			}
			if (versions == null) {
				saves.put(saveKey, versions = new LinkedHashMap<String, String>());
			}
			versions.remove(json.optString("version"));
			versions.put(json.optString("version"), json.optString("data"));
			return "archived";
		} else if (call.equals("storage/getList")) {
			JSONArray list = new JSONArray();
			for (String version : versions == null ? Collections.<String>emptySet() : versions.keySet()) {
				list.put(new JSONObject().put("version", version));
			}
			return list;
		} else if (call.equals("storage/delete")) {
			return versions != null && versions.remove(json.optString("version")) != null ? "deleted"
					: "error: no version " + json.optString("version");
		} else {
			String latest = null;
			for (String version : versions == null ? Collections.<String>emptySet() : versions.keySet()) {
				latest = version;
			}
			return latest == null ? "error: nothing archived"
					: new JSONObject().put("version", latest).put("data", versions.get(latest));
		}
	}

	static Object order(JSONObject json) throws JSONException {
		String type = json.optString("order_type");
		double money;
		try {
			money = Double.parseDouble(json.optString("money"));
		} catch (NumberFormatException e) {
			money = 0;
		}
		if (money <= 0) {
			return "error: money " + json.optString("money");
		}
		String time = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
		String id = "CK" + time + String.format("%04d", orders.size() + 1);
		JSONObject data = new JSONObject().put("order_id", id);
		if (type.equals("5")) {
			data.put("expand01", keyed(ALIPAY_KEY)).put("expand02", keyed(ALIPAY_PARTNER));
		} else if (type.equals("20")) {
			data.put("expand01", keyed(SZF_KEY)).put("expand02", keyed(SZF_MERCHANT));
		} else if (type.equals("65")) {
			data.put("expand02", keyed(WECHAT_APP_ID));
		} else if (type.equals("100")) {
			String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><upomp application=\"LanchPay.Req\">"
					+ "<merchantId>" + SZF_MERCHANT + "</merchantId><merchantOrderId>" + id
					+ "</merchantOrderId><merchantOrderTime>" + time + "</merchantOrderTime><merchantOrderAmt>"
					+ Math.round(money * 100) + "</merchantOrderAmt></upomp>";
			data.put("order_expand", Base64.getEncoder().encodeToString(xml.getBytes(StandardCharsets.UTF_8)));
		} else {
			return "error: order_type " + type;
		}
		orders.put(id, type);
		return data;
	}

	/** How the server hands a channel's key: Base64 of the value reversed. */
	static String keyed(String value) {
		return Base64.getEncoder().encodeToString(new StringBuilder(value).reverse().toString().getBytes(StandardCharsets.UTF_8));
	}

	/** Whether each field is there as the client sends it, one RSA block in Base64. */
	static boolean encrypted(JSONObject json, String... fields) {
		for (String field : fields) {
			try {
				if (Base64.getDecoder().decode(json.optString(field)).length != 128) {
					return false;
				}
			} catch (IllegalArgumentException e) {
				return false;
			}
		}
		return true;
	}

	static JSONObject cardRequest(Request request) {
		try {
			return new JSONObject(new String(request.body, StandardCharsets.UTF_8));
		} catch (JSONException e) {
			return new JSONObject();
		}
	}

	// the plug-in's start: the order as the merchant signed it; the answer is URL-encoded JSON
	static void cardInit(Request request, HttpExchange exchange) throws IOException {
		JSONObject json = cardRequest(request);
		boolean ok = Property.ACTION_VALUE.equals(json.optString("action")) && encrypted(json, "merId", "orderId",
				"payMoney", "productName", "gameAccount", "returnUrl", "privateField", "md5String");
		try {
			JSONObject answer = new JSONObject().put("returnCode", ok ? "0000" : "0001")
					.put("returnMsg", ok ? "ok" : "商户参数不全").put("pluginPublicKey", ok ? Property.PUBLICKEY.trim() : "");
			StandInServer.reply(exchange, 200, "text/plain", URLEncoder.encode(answer.toString(), "UTF-8"));
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	// a card submitted for the order: 200 taken, 902 fields missing
	static void cardEntry(Request request, HttpExchange exchange) throws IOException {
		boolean ok = encrypted(cardRequest(request), "version", "merId", "payMoney", "orderId", "returnUrl",
				"cardInfo", "merUserName", "merUserMail", "privateField", "verifyType", "cardTypeCombine");
		synchronized (PayRoutes.class) {
			cardEntries += ok ? 1 : 0;
		}
		StandInServer.reply(exchange, 200, "text/plain", ok ? "200" : "902");
	}

	// the order's state: 000 paid, 002 failed (the card did not pay), 003 no card submitted
	static void cardQuery(Request request, HttpExchange exchange) throws IOException {
		boolean known = encrypted(cardRequest(request), "version", "merId", "orderId");
		synchronized (PayRoutes.class) {
			known &= cardEntries > 0;
		}
		boolean paid = known && cardPaid;
		try {
			JSONObject answer = new JSONObject().put(Property.QUERYRESULT, paid ? "000" : known ? "002" : "003")
					.put(Property.PAYSTATUS, paid ? Property.PAYSTATUS_ONE : Property.PAYSTATUS_THREE)
					.put(Property.ERRCODER, paid ? Property.ERRCODE_200 : Property.ERRCODE_201)
					.put("endTime", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
			StandInServer.reply(exchange, 200, "application/json", answer.toString());
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}
}
