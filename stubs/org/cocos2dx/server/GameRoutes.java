/*
 * STAND-IN for the game's own servers: the statistics, update, feedback and device-reward server
 * (stat.example), the redeem-code server (redeem.example:3001), the activation server
 * (metrics.example), the remote switch server (config.example) and the pay blacklist server
 * (blacklist.example). Each answer is computed from the request and from what a test's or run's
 * own call set (codes, activated players, unlocked channels, rewarded devices, blacklisted SIMs,
 * releases); the answers are signed with the rule the game checks, with the placeholder salt and
 * the key the game derives (md5 of channel and app id). By default nothing is activated, unlocked,
 * rewarded or blacklisted.
 */
package org.cocos2dx.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

import org.cocos2dx.server.StandInServer.Request;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;

public class GameRoutes {
	/** The game's app id: the config server finds the channel after it. */
	static final String APP_ID = "100002";
	static final String REDEEM_SALT = "<REDEEM_SIGN_SALT>";

	/** Hosts that answer 503, as "stat.example". */
	public static final Set<String> down = Collections.synchronizedSet(new HashSet<String>());
	/** Feedback received, as "contact: message". */
	public static final List<String> feedbacks = Collections.synchronizedList(new ArrayList<String>());

	private static final Map<String, int[]> codes = new HashMap<String, int[]>();
	private static final Set<String> usedCodes = new HashSet<String>();
	private static final Set<String> activated = new HashSet<String>();
	private static final Set<String> unlocked = new HashSet<String>();
	private static final Map<String, int[]> deviceRewards = new HashMap<String, int[]>();
	private static final Set<String> rewardsFinished = new HashSet<String>();
	private static final Set<String> blacklisted = new HashSet<String>();
	private static final Map<String, String[]> releases = new HashMap<String, String[]>();
	/** tradeno -> uid, cid, "prepared" or "confirmed" */
	private static final Map<String, String[]> trades = new HashMap<String, String[]>();

	public static void install() {
		StandInServer.route("stat.example/", GameRoutes::stat);
		StandInServer.route("stat.example/index.php", GameRoutes::analysis);
		StandInServer.route("stat.example/apk", GameRoutes::apk);
		StandInServer.route("redeem.example:3001/fish2/verifyExchangeCode", GameRoutes::redeem);
		StandInServer.route("metrics.example/", GameRoutes::activation);
		StandInServer.route("config.example/bydr/index.php", GameRoutes::config);
		StandInServer.route("blacklist.example/game/index.php", GameRoutes::blacklist);
	}

	public static synchronized void reset() {
		down.clear();
		feedbacks.clear();
		codes.clear();
		usedCodes.clear();
		activated.clear();
		unlocked.clear();
		deviceRewards.clear();
		rewardsFinished.clear();
		blacklisted.clear();
		releases.clear();
		trades.clear();
	}

	/** A redeem code worth coin coins and gold gold, unused. */
	public static synchronized void addRedeemCode(String code, int coin, int gold) {
		codes.put(code, new int[] { coin, gold });
		usedCodes.remove(code);
	}

	/** The player uid has activated the game. */
	public static synchronized void activate(String uid) {
		activated.add(uid);
	}

	/** The weapon unlock is on for the channel (e.g. "000042"). */
	public static synchronized void unlockWeapon(String channel) {
		unlocked.add(channel);
	}

	/** Devices named deviceName ("MANUFACTURER-MODEL") get coins and num once. */
	public static synchronized void deviceReward(String deviceName, int coins, int num) {
		deviceRewards.put(deviceName, new int[] { coins, num });
	}

	/** The SIM (IMSI) or phone number is on the pay blacklist. */
	public static synchronized void blacklist(String imsiOrPhone) {
		blacklisted.add(imsiOrPhone);
	}

	/** The newest version for a channel; its APK is served at /apk. */
	public static synchronized void release(String channel, String versionName, int versionCode, String log) {
		releases.put(channel, new String[] { versionName, String.valueOf(versionCode), log });
	}

	/** The trade numbers handed out, with their uid, charge id and state. */
	public static synchronized List<String> trades() {
		List<String> list = new ArrayList<String>();
		for (Map.Entry<String, String[]> trade : trades.entrySet()) {
			list.add(trade.getKey() + " " + String.join(" ", trade.getValue()));
		}
		Collections.sort(list);
		return list;
	}

	// The fields after "seg/seg/" in queries such as "g/consume/appid=1&path=2"
	static Map<String, String> fields(String query, String prefix) {
		return StatsTunnelRoutes.form(query != null && query.startsWith(prefix) ? query.substring(prefix.length()) : "");
	}

	static String md5(String text) {
		return StatsTunnelRoutes.md5(text.getBytes(StandardCharsets.UTF_8));
	}

	/** The key the game derives from its channel and app id. */
	static String secret(String channel, String appId) {
		return md5(channel + appId);
	}

	/** The redeem server's 28-bit string hash, as the game computes it. */
	static long hash(String value) {
		long hash = 1;
		if (value != null && value.length() != 0) {
			hash = 0;
			for (int i = value.length() - 1; i >= 0; i--) {
				long ch = value.charAt(i);
				hash = (hash << 6 & 0xfffffffL) + ch + (ch << 14);
				long g = hash & 0xfe00000L;
				if (g != 0L) {
					hash ^= g >> 21;
				}
			}
		}
		return hash;
	}

	static boolean isDown(HttpExchange exchange, Request request) throws IOException {
		if (down.contains(request.host)) {
			StandInServer.reply(exchange, 503, "text/plain", request.host + " down");
			return true;
		}
		return false;
	}

	static void json(HttpExchange exchange, JSONObject answer) throws IOException {
		StandInServer.reply(exchange, 200, "application/json", answer.toString());
	}

	static void zlib(HttpExchange exchange, JSONObject answer) throws IOException {
		Deflater deflater = new Deflater();
		deflater.setInput(answer.toString().getBytes(StandardCharsets.UTF_8));
		deflater.finish();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		while (!deflater.finished()) {
			out.write(buffer, 0, deflater.deflate(buffer));
		}
		deflater.end();
		StandInServer.reply(exchange, 200, "application/octet-stream", out.toByteArray());
	}

	static byte[] inflate(byte[] data) throws IOException {
		Inflater inflater = new Inflater();
		inflater.setInput(data);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		try {
			while (!inflater.finished()) {
				int n = inflater.inflate(buffer);
				if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
					throw new IOException("cut zlib data");
				}
				out.write(buffer, 0, n);
			}
		} catch (java.util.zip.DataFormatException e) {
			throw new IOException(e);
		} finally {
			inflater.end();
		}
		return out.toByteArray();
	}

	static JSONObject status(String status) throws JSONException {
		return new JSONObject().put("status", status);
	}

	// stat.example/?s/feedback (zlib POST), ?g/consume/... and ?g/finish/... (zlib answers)
	static void stat(Request request, HttpExchange exchange) throws IOException {
		if (isDown(exchange, request)) {
			return;
		}
		String query = String.valueOf(request.query);
		try {
			if (query.equals("s/feedback")) {
				zlib(exchange, feedback(request.body));
			} else if (query.startsWith("g/consume/")) {
				zlib(exchange, consume(fields(query, "g/consume/")));
			} else if (query.startsWith("g/finish/")) {
				zlib(exchange, finish(fields(query, "g/finish/")));
			} else {
				StandInServer.reply(exchange, 404, "text/plain", "no such call " + query);
			}
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	// "appID,channel,uid,mac,contact,version,device,base64(message),imsi"
	static synchronized JSONObject feedback(byte[] body) throws JSONException {
		String[] parts;
		String message;
		try {
			parts = new String(inflate(body), StandardCharsets.UTF_8).split(",", -1);
			message = parts.length == 9 ? new String(Base64.getDecoder().decode(parts[7]), StandardCharsets.UTF_8) : "";
		} catch (IOException | IllegalArgumentException e) {
			return status("error").put("info", "bad payload");
		}
		if (parts.length != 9 || !APP_ID.equals(parts[0]) || message.trim().length() == 0) {
			return status("error").put("info", "bad payload");
		}
		feedbacks.add(parts[4] + ": " + message);
		return status("ok");
	}

	// The signature of the reward calls: appid, appver, dt, imsi, mac, path, uid and the key
	static String rewardSign(Map<String, String> f) {
		return md5("appid:" + f.get("appid") + "|appver:" + f.get("appver") + "|dt:" + f.get("dt") + "|imsi:" + f.get("imsi")
				+ "|mac:" + f.get("mac") + "|path:" + f.get("path") + "|uid:" + f.get("uid") + "|"
				+ secret(f.get("path"), f.get("appid"))).substring(0, 8);
	}

	static synchronized JSONObject consume(Map<String, String> f) throws JSONException {
		if (!rewardSign(f).equals(f.get("sign"))) {
			return status("error").put("info", "sign");
		}
		int[] reward = deviceRewards.get(f.get("dt"));
		if (reward == null || rewardsFinished.contains(f.get("uid"))) {
			return status("none");
		}
		return status("ok").put("data", new JSONObject().put("coins", reward[0]).put("num", reward[1]).put("sign", rewardSign(f)));
	}

	static synchronized JSONObject finish(Map<String, String> f) throws JSONException {
		if (!rewardSign(f).equals(f.get("sign"))) {
			return status("error").put("info", "sign");
		}
		rewardsFinished.add(f.get("uid"));
		return status("ok");
	}

	// stat.example/index.php?m=Android&a=analysis&...&op=...: statistics, version check, pay reports
	static void analysis(Request request, HttpExchange exchange) throws IOException {
		if (isDown(exchange, request)) {
			return;
		}
		Map<String, String> f = StatsTunnelRoutes.form(request.query);
		try {
			if (!"analysis".equals(f.get("a")) || !APP_ID.equals(f.get("appid"))) {
				json(exchange, status("error").put("info", "unknown app"));
			} else {
				json(exchange, analysis(String.valueOf(f.get("op")), f));
			}
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	static synchronized JSONObject analysis(String op, Map<String, String> f) throws JSONException {
		String uid = f.get("uid");
		if (op.equals("install") || op.equals("update")) {
			return status("ok");
		} else if (op.equals("session")) {
			try {
				JSONArray sessions = new JSONArray(String.valueOf(f.get("data")));
				for (int i = 0; i < sessions.length(); i++) {
					JSONObject session = sessions.getJSONObject(i);
					session.getString("ostime");
					session.getInt("stime");
					session.getInt("snum");
				}
				return status("ok");
			} catch (JSONException e) {
				return status("error").put("info", "bad session data: " + e.getMessage());
			}
		} else if (op.equals("v2update")) {
			String path = f.get("path");
			String[] release = releases.get(path);
			if (release == null) {
				release = new String[] { f.get("version"), f.get("versioncode"), "" };
			}
			return status("ok").put("data", new JSONObject().put("version", release[0]).put("versioncode", release[1])
					.put("url", "http://stat.example/apk?path=" + path + "&versioncode=" + release[1]).put("path", path)
					.put("log", release[2]));
		} else if (op.equals("prepay")) {
			String tradeNo = "T" + (trades.size() + 1);
			trades.put(tradeNo, new String[] { uid, f.get("cid"), "prepared" });
			return status("ok").put("tradeno", tradeNo);
		} else if (op.equals("confirmpay")) {
			return confirm(uid, f.get("cid"), f.get("tradeno")) ? status("ok") : status("error").put("info", "unknown trade");
		} else if (op.equals("uploadpay")) {
			try {
				JSONObject data = new JSONObject(String.valueOf(f.get("data")));
				boolean all = data.length() > 0;
				for (Iterator<String> cids = data.keys(); cids.hasNext();) {
					String cid = cids.next();
					all &= confirm(uid, cid, data.getString(cid));
				}
				return all ? status("ok") : status("error").put("info", "unknown trade");
			} catch (JSONException e) {
				return status("error").put("info", "bad data");
			}
		} else if (op.equals("vipinfo")) {
			JSONArray paid = new JSONArray();
			for (String[] trade : trades.values()) {
				if (trade[0].equals(uid) && trade[2].equals("confirmed")) {
					paid.put(trade[1]);
				}
			}
			return status("ok").put("data", new JSONObject().put("uid", uid).put("paid", paid));
		}
		return status("error").put("info", "unknown op " + op);
	}

	// Confirms the trades "T1;T2" of a charge id; each must have been handed out to the uid for it.
	static boolean confirm(String uid, String cid, String tradeNos) {
		if (tradeNos == null || tradeNos.length() == 0) {
			return false;
		}
		for (String tradeNo : tradeNos.split(";")) {
			String[] trade = trades.get(tradeNo);
			if (trade == null || !trade[0].equals(uid) || !trade[1].equals(cid)) {
				return false;
			}
		}
		for (String tradeNo : tradeNos.split(";")) {
			trades.get(tradeNo)[2] = "confirmed";
		}
		return true;
	}

	// stat.example/apk?path=&versioncode=: the released APK (bytes made from its channel and version)
	static void apk(Request request, HttpExchange exchange) throws IOException {
		Map<String, String> f = StatsTunnelRoutes.form(request.query);
		String[] release;
		synchronized (GameRoutes.class) {
			release = releases.get(f.get("path"));
		}
		if (release == null || !release[1].equals(f.get("versioncode"))) {
			StandInServer.reply(exchange, 404, "text/plain", "no such release");
			return;
		}
		StandInServer.reply(exchange, 200, "application/vnd.android.package-archive", apkBytes(f.get("path"), release[1]));
	}

	public static byte[] apkBytes(String channel, String versionCode) {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < 200; i++) {
			text.append("FishingJoy channel ").append(channel).append(" version ").append(versionCode).append('\n');
		}
		return text.toString().getBytes(StandardCharsets.UTF_8);
	}

	// redeem.example:3001/fish2/verifyExchangeCode?mac&from&sign&code&timestamp&uid&status&channel&appid&appVer&sig
	static void redeem(Request request, HttpExchange exchange) throws IOException {
		if (isDown(exchange, request)) {
			return;
		}
		Map<String, String> f = StatsTunnelRoutes.form(request.query);
		try {
			json(exchange, new JSONObject().put("result", redeem(f)));
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	static synchronized JSONObject redeem(Map<String, String> f) throws JSONException {
		String[] names = { "mac", "from", "code", "timestamp", "uid", "status", "channel", "appid", "appVer" };
		List<String> values = new ArrayList<String>();
		for (String name : names) {
			values.add(String.valueOf(f.get(name)));
		}
		String sign = String.valueOf(hash(String.join(",", values)));
		String sig = md5(values.get(0) + values.get(1) + sign + String.join("", values.subList(2, values.size())) + REDEEM_SALT);
		if (!sign.equals(f.get("sign")) || !sig.equals(f.get("sig"))) {
			return status("sign error");
		}
		String code = f.get("code");
		int[] worth = codes.get(code);
		if (worth == null) {
			return status("invalid code");
		}
		if ("used".equals(f.get("status"))) {
			usedCodes.add(code);
			return status("ok");
		}
		if (usedCodes.contains(code)) {
			return status("code used");
		}
		String answerSign = String.valueOf(hash(worth[0] + "," + worth[1] + "," + f.get("timestamp")));
		return status("ok").put("info", new JSONObject().put("coin", worth[0]).put("gold", worth[1])).put("sign", answerSign);
	}

	// metrics.example/?p/ast/appid&path&uid&mac&appver&dt&imsi&sign (zlib answer)
	static void activation(Request request, HttpExchange exchange) throws IOException {
		if (isDown(exchange, request)) {
			return;
		}
		Map<String, String> f = fields(request.query, "p/ast/");
		try {
			String identity = "appid:" + f.get("appid") + "|appver:" + f.get("appver") + "|dt:" + f.get("dt") + "|mac:"
					+ f.get("mac") + "|path:" + f.get("path");
			String tail = "|uid:" + f.get("uid") + "|" + secret(f.get("path"), f.get("appid"));
			if (!md5(identity + tail).substring(0, 8).equals(f.get("sign"))) {
				zlib(exchange, status("error").put("info", "sign"));
				return;
			}
			boolean active;
			synchronized (GameRoutes.class) {
				active = activated.contains(f.get("uid"));
			}
			JSONObject data = new JSONObject().put("status", active ? 1 : 0);
			if (active) {
				data.put("sign", md5(identity + "|status:1" + tail).substring(0, 8));
			}
			zlib(exchange, status("ok").put("data", data));
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	// config.example/bydr/index.php?Buyu2androidlock/getConfig/appID=<app id><channel>&uid&appVersion (zlib answer)
	static void config(Request request, HttpExchange exchange) throws IOException {
		if (isDown(exchange, request)) {
			return;
		}
		Map<String, String> f = fields(request.query, "Buyu2androidlock/getConfig/");
		String appAndChannel = String.valueOf(f.get("appID"));
		try {
			if (!appAndChannel.startsWith(APP_ID)) {
				zlib(exchange, status("error").put("info", "unknown app"));
				return;
			}
			String channel = appAndChannel.substring(APP_ID.length());
			boolean on;
			synchronized (GameRoutes.class) {
				on = unlocked.contains(channel);
			}
			String sign = md5("appID:" + appAndChannel + "|appVersion:" + f.get("appVersion") + "|uid:" + f.get("uid") + "|"
					+ secret(channel, APP_ID)).substring(0, 8);
			zlib(exchange, status("ok").put("flag", on ? 1 : 0).put("sign", sign));
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	// blacklist.example/game/index.php?Payblacklist/checkIsLimit/appid&appver&mac&phone&imsi
	static void blacklist(Request request, HttpExchange exchange) throws IOException {
		if (isDown(exchange, request)) {
			return;
		}
		Map<String, String> f = fields(request.query, "Payblacklist/checkIsLimit/");
		boolean listed;
		synchronized (GameRoutes.class) {
			listed = blacklisted.contains(f.get("imsi")) || blacklisted.contains(f.get("phone"));
		}
		try {
			json(exchange, status("ok").put("info", listed ? 1 : 0));
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}
}
