/*
 * STAND-IN for the ad SDK's hound servers: the scan server (stats.service.example: the daily check
 * and the upload of the installed apps) and the download report server (track.example). Every
 * answer is computed from the request: the daily check tells an app to upload its apps, or to
 * download an archive, only when a run or test set that for the app (upload, updates); an upload is
 * taken when its zlib body is the list whose MD5 part the query names; a report is taken when it
 * holds events and its bt is the MD5 of its signed parameters, sorted, as the module signs them.
 * An archive from archiveUrl is served like the APK host serves one, unless a test sets a fault.
 */
package org.cocos2dx.server;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.zip.InflaterInputStream;

import org.cocos2dx.server.StandInServer.Request;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;

public class HoundRoutes {
	/** The apps told to upload their installed apps. */
	public static final Set<String> upload = Collections.synchronizedSet(new HashSet<String>());
	/** The archive address each app is told to download. */
	public static final Map<String, String> updates = Collections.synchronizedMap(new HashMap<String, String>());
	/** The report's parameters that are added after it is signed. */
	private static final List<String> UNSIGNED = Arrays.asList("", "bt", "test", "ua", "mnc", "mcc", "lac", "cellid",
			"mt", "imsi", "imei");

	/**
	 * How the archive host answers the sections of an archive from archiveUrl: "" as asked, "whole" with
	 * the whole file and 200 (the Range ignored), "busy" with 503 to a section's first request, "cut"
	 * with a section's first answer broken off half way.
	 */
	public static volatile String archiveFault = "";
	/** The sections (path and the end of their Range) asked for so far. */
	private static final Set<String> sectionsAsked = Collections.synchronizedSet(new HashSet<String>());

	public static void install() {
		StandInServer.route("stats.service.example/", HoundRoutes::scanServer);
		StandInServer.route("track.example/updateslog/", HoundRoutes::reportServer);
	}

	public static void reset() {
		upload.clear();
		updates.clear();
		archiveFault = "";
		sectionsAsked.clear();
	}

	/** The address of an archive the archive host serves as archiveFault says. */
	public static String archiveUrl(String pkg) {
		String path = "/apk/" + pkg + ".apk";
		StandInServer.route("service.adnetwork.example" + path, HoundRoutes::archive);
		return "http://service.adnetwork.example" + path;
	}

	// an archive: the size probe (bytes=0-) as the APK host answers it, a section as archiveFault says
	static void archive(Request request, HttpExchange exchange) throws IOException {
		String range = exchange.getRequestHeaders().getFirst("Range");
		String[] ends = range.substring(6).split("-", -1);
		boolean first = ends[1].length() > 0 && sectionsAsked.add(request.path + " " + ends[1]);
		byte[] content = AdRoutes.apkContent(request.path);
		if (ends[1].length() > 0 && "whole".equals(archiveFault)) {
			StandInServer.reply(exchange, 200, "application/vnd.android.package-archive", content);
		} else if (first && "busy".equals(archiveFault)) {
			StandInServer.reply(exchange, 503, "text/plain", "busy");
		} else if (first && "cut".equals(archiveFault)) {
			byte[] part = Arrays.copyOfRange(content, Integer.parseInt(ends[0]), Integer.parseInt(ends[1]) + 1);
			exchange.sendResponseHeaders(206, part.length);
			exchange.getResponseBody().write(part, 0, part.length / 2);
			exchange.getResponseBody().flush(); // the exchange then closes with the rest unsent
		} else {
			AdRoutes.apk(request, exchange);
		}
	}

	// GET /?Socket/scan2/&app=..: what the app is to do; POST /?Socket/installed&app=..&md5=..: its apps
	static void scanServer(Request request, HttpExchange exchange) throws IOException {
		Map<String, String> query = StatsTunnelRoutes.form(request.query);
		String app = query.get("app");
		if (app == null || app.length() == 0) {
			StandInServer.reply(exchange, 400, "text/plain", "no app");
		} else if (query.containsKey("Socket/scan2/")) {
			String update = updates.get(app);
			try {
				JSONObject answer = new JSONObject().put("state", "1").put("up", upload.contains(app) ? "1" : "0")
						.put("update", update == null ? "" : update);
				StandInServer.reply(exchange, 200, "application/json", answer.toString());
			} catch (JSONException e) {
				throw new IOException(e);
			}
		} else if (query.containsKey("Socket/installed") && "POST".equals(request.method)) {
			byte[] list = StandInServer.readAll(new InflaterInputStream(new ByteArrayInputStream(request.body)));
			String md5 = StatsTunnelRoutes.md5(list).substring(8, 24).toUpperCase();
			boolean taken = md5.equals(query.get("md5"));
			StandInServer.reply(exchange, taken ? 200 : 400, "text/plain", taken ? "ok" : "md5 mismatch");
		} else {
			StandInServer.reply(exchange, 404, "text/plain", "no such call");
		}
	}

	// POST /updateslog/?v=3&..&bt=..: a JSON array of download and install events
	static void reportServer(Request request, HttpExchange exchange) throws IOException {
		Map<String, String> query = StatsTunnelRoutes.form(request.query);
		StringBuilder text = new StringBuilder();
		for (Map.Entry<String, String> entry : new TreeMap<String, String>(query).entrySet()) {
			if (!UNSIGNED.contains(entry.getKey())) {
				text.append(text.length() > 0 ? "&" : "").append(entry.getKey()).append('=').append(entry.getValue());
			}
		}
		String sign = StatsTunnelRoutes.md5(text.toString().getBytes(StandardCharsets.UTF_8));
		int events;
		try {
			events = new JSONArray(new String(request.body, StandardCharsets.UTF_8)).length();
		} catch (JSONException e) {
			events = 0;
		}
		if (!sign.equals(query.get("bt"))) {
			StandInServer.reply(exchange, 403, "text/plain", "bad signature");
		} else if (events == 0) {
			StandInServer.reply(exchange, 400, "text/plain", "no events");
		} else {
			StandInServer.reply(exchange, 200, "application/json", "{\"result\":true,\"events\":" + events + "}");
		}
	}
}
