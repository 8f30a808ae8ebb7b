/*
 * STAND-IN for the config SDK's config and statistics server (stats.example, and t.conf.example
 * in its debug mode) and for the data tunnel's mobile gateway and resource host (mobilegw.example;
 * the system property datatunnel.gateway points the tunnel there). Each answer is computed from
 * the request and from what a test's or run's own call set: the config of an app (setConfig), the
 * resource the gateway offers to an app (offer), and whether the statistics and resource hosts
 * are up.
 */
package org.cocos2dx.server;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.cocos2dx.server.StandInServer.Request;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;

public class StatsTunnelRoutes {
	/** A resource the gateway hands to the apps of one APP_ID. */
	static class Offer {
		final String uuid, name, networks;

		Offer(String appId, String name, String networks) {
			this.uuid = UUID.nameUUIDFromBytes((appId + "/" + name).getBytes(StandardCharsets.UTF_8)).toString();
			this.name = name;
			this.networks = networks;
		}
	}

	private static final Map<String, Map<String, String>> configs = new HashMap<String, Map<String, String>>();
	private static final Map<String, Long> versions = new HashMap<String, Long>();
	private static final Map<String, Offer> offers = new HashMap<String, Offer>();

	/** Every download state the gateway was told of, as "uuid state", in order. */
	public static final List<String> reports = Collections.synchronizedList(new ArrayList<String>());
	public static volatile boolean statisticsUp = true;
	public static volatile boolean resourcesUp = true;
	/** While set, the resource host holds each answer until it counts down (10 s at most). */
	public static volatile CountDownLatch resourcesHeld;

	public static void install() {
		for (String host : new String[] { "stats.example", "t.conf.example" }) {
			StandInServer.route(host + "/target/query", StatsTunnelRoutes::queryTargets);
			StandInServer.route(host + "/statistics/report", StatsTunnelRoutes::report);
		}
		StandInServer.route("mobilegw.example/mgw.htm", StatsTunnelRoutes::gateway);
		StandInServer.route("mobilegw.example/res.htm", StatsTunnelRoutes::resource);
	}

	/** Sets one config value of an app; the app's config gets a new version. */
	public static synchronized void setConfig(String appId, String key, String value) {
		if (!configs.containsKey(appId)) {
			configs.put(appId, new LinkedHashMap<String, String>());
		}
		configs.get(appId).put(key, value);
		versions.put(appId, System.currentTimeMillis());
	}

	/**
	 * Offers the resource name (fetched on networks: ALL, WIFI or MOBILE) to the apps of appId;
	 * returns its uuid.
	 */
	public static synchronized String offer(String appId, String name, String networks) {
		Offer offer = new Offer(appId, name, networks);
		offers.put(appId, offer);
		return offer.uuid;
	}

	public static synchronized void reset() {
		configs.clear();
		versions.clear();
		offers.clear();
		reports.clear();
		statisticsUp = true;
		resourcesUp = true;
		resourcesHeld = null;
	}

	/** The fields of a form body (or query) as sent. */
	public static Map<String, String> form(String encoded) {
		Map<String, String> fields = new LinkedHashMap<String, String>();
		if (encoded != null && encoded.length() > 0) {
			for (String pair : encoded.split("&")) {
				int eq = pair.indexOf('=');
				fields.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
						eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return fields;
	}

	/** The content of a resource: text made from its uuid, some 40 KB. */
	public static byte[] content(String uuid) {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < 1000; i++) {
			text.append("resource ").append(uuid).append(" part ").append(i).append('\n');
		}
		return text.toString().getBytes(StandardCharsets.UTF_8);
	}

	// form POST appId, timestamp, sdk_version, appIdentifier, targetGroup[...]: the app's config
	// under the target appIdentifier, unless the client already has its version
	static synchronized void queryTargets(Request request, HttpExchange exchange) throws IOException {
		Map<String, String> form = form(new String(request.body, StandardCharsets.UTF_8));
		String appId = form.get("appId");
		if (appId == null || appId.length() == 0) {
			StandInServer.reply(exchange, 400, "application/json", "{\"error\":\"appId missing\"}");
			return;
		}
		try {
			String version = String.valueOf(versions.containsKey(appId) ? versions.get(appId) : 0L);
			JSONObject targets = new JSONObject();
			if (configs.containsKey(appId) && !version.equals(form.get("timestamp"))) {
				targets.put(String.valueOf(form.get("appIdentifier")), new JSONObject(configs.get(appId)));
			}
			JSONObject answer = new JSONObject().put("appId", appId).put("timestamp", version).put("targets", targets);
			StandInServer.reply(exchange, 200, "application/json", answer.toString());
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	// JSON POST of one event or of a history of events
	static void report(Request request, HttpExchange exchange) throws IOException {
		if (!statisticsUp) {
			StandInServer.reply(exchange, 503, "text/plain", "statistics host down");
			return;
		}
		try {
			JSONObject payload = new JSONObject(new String(request.body, StandardCharsets.UTF_8));
			JSONArray events = payload.has("history") ? payload.getJSONArray("history") : new JSONArray();
			if (payload.has("event")) {
				events.put(payload.getJSONObject("event"));
			}
			if (payload.optString("appId").length() == 0 || events.length() == 0) {
				StandInServer.reply(exchange, 400, "application/json", "{\"error\":\"appId or events missing\"}");
				return;
			}
			StandInServer.reply(exchange, 200, "application/json", "{\"received\":" + events.length() + "}");
		} catch (JSONException e) {
			StandInServer.reply(exchange, 400, "application/json", JSONObject.quote("bad JSON: " + e.getMessage()));
		}
	}

	// form POST operationType, id, requestData (the call's arguments as a JSON array); answers
	// {"resultStatus":1000,"result":{...}} or another status with tips
	static void gateway(Request request, HttpExchange exchange) throws IOException {
		Map<String, String> form = form(new String(request.body, StandardCharsets.UTF_8));
		String operation = String.valueOf(form.get("operationType"));
		JSONObject answer = new JSONObject();
		try {
			JSONObject argument = new JSONArray(form.get("requestData")).getJSONObject(0);
			if (operation.endsWith(".getDownloadMeta")) {
				Map<String, String> params = new HashMap<String, String>();
				JSONArray pairs = argument.getJSONArray("collections");
				for (int i = 0; i < pairs.length(); i++) {
					params.put(pairs.getJSONObject(i).getString("key"), pairs.getJSONObject(i).optString("value"));
				}
				if (!params.containsKey("APP_ID")) {
					answer.put("resultStatus", 3001).put("tips", "APP_ID missing");
				} else {
					answer.put("resultStatus", 1000).put("result", downloadMeta(offers.get(params.get("APP_ID"))));
				}
			} else if (operation.endsWith(".reportStatus")) {
				JSONArray results = argument.getJSONArray("downloadResults");
				for (int i = 0; i < results.length(); i++) {
					reports.add(results.getJSONObject(i).getString("uuid") + " " + results.getJSONObject(i).getString("state"));
				}
				answer.put("resultStatus", 1000).put("result", new JSONObject());
			} else {
				answer.put("resultStatus", 1001).put("tips", "unknown operationType " + operation);
			}
		} catch (JSONException e) {
			answer = new JSONObject();
			try {
				answer.put("resultStatus", 1002).put("tips", "bad requestData: " + e.getMessage());
			} catch (JSONException never) {
				throw new IOException(never);
			}
		}
		StandInServer.reply(exchange, 200, "text/json", answer.toString());
	}

	private static synchronized JSONObject downloadMeta(Offer offer) throws JSONException {
		JSONObject result = new JSONObject();
		if (offer == null) {
			return result;
		}
		long now = System.currentTimeMillis();
		String from = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(now));
		String until = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss").format(new Date(now + 7 * 24 * 3600 * 1000L));
		result.put("resourceMeta", new JSONObject().put("uuid", offer.uuid).put("group", "app").put("name", offer.name)
				.put("type", "apk").put("version", 1).put("versionName", "1.0").put("storage", "EXTERNAL")
				.put("path", offer.name + ".apk").put("url", "http://mobilegw.example/res.htm?uuid=" + offer.uuid)
				.put("networks", offer.networks).put("md5", md5(content(offer.uuid))));
		result.put("task", new JSONObject().put("needInstall", true).put("needPopMessage", true)
				.put("whenPop", from + "|" + until).put("intervalPop", 3600).put("popMaxTimes", 3)
				.put("businessText", offer.name + " is ready to install"));
		return result;
	}

	// GET res.htm?uuid=...: the resource's content, from the Range start when one is asked
	static void resource(Request request, HttpExchange exchange) throws IOException {
		String uuid = form(request.query).get("uuid");
		boolean offered = false;
		synchronized (StatsTunnelRoutes.class) {
			for (Offer offer : offers.values()) {
				offered |= offer.uuid.equals(uuid);
			}
		}
		CountDownLatch held = resourcesHeld;
		try {
			if (held != null) {
				held.await(10, TimeUnit.SECONDS);
			}
		} catch (InterruptedException e) {
			throw new IOException(e);
		}
		if (!resourcesUp) {
			StandInServer.reply(exchange, 503, "text/plain", "resource host down");
			return;
		}
		if (!offered) {
			StandInServer.reply(exchange, 404, "text/plain", "no resource " + uuid);
			return;
		}
		byte[] content = content(uuid);
		String range = exchange.getRequestHeaders().getFirst("Range");
		int from = range == null ? 0 : Integer.parseInt(range.replaceAll("bytes=(\\d+)-.*", "$1"));
		if (from >= content.length) {
			exchange.getResponseHeaders().set("Content-Range", "bytes */" + content.length);
			StandInServer.reply(exchange, 416, "text/plain", "");
			return;
		}
		if (from > 0) {
			exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (content.length - 1) + "/" + content.length);
		}
		StandInServer.reply(exchange, from > 0 ? 206 : 200, "application/vnd.android.package-archive",
				Arrays.copyOfRange(content, from, content.length));
	}

	public static String md5(byte[] data) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
