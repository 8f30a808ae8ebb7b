/*
 * STAND-IN for the ad SDK's servers: the ad server (service.adnetwork.example: ads, the more-game
 * page's further items, the view reports and the refresh counter), the download report server
 * (service.example: the status and progress reports, and the pre-download list) and the hosts of
 * the advertised APKs and ad images. Every answer is computed from the request: an ad is a small
 * page made for the placement and publisher asked for, with the install link of an app named
 * after the placement; an APK is a file of apkSize bytes made from its name, served with the
 * Content-Type and Content-Length the downloader checks (or chunked, with no length, when a test
 * sets chunked), from the Range start when one is asked.
 * The pre-download list answers only a request signed as the SDK signs (MD5 of the sorted
 * parameters and the SDK's placeholder app key). A run or test may turn the ads off (fill).
 */
package org.cocos2dx.server;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.cocos2dx.server.StandInServer.Request;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;

public class AdRoutes {
	/** The key the SDK signs its pre-download list request with (EngineConfig.appKey). */
	static final String APP_KEY = "YOUR_APP_KEY";
	static final String HOST = "service.adnetwork.example";

	/** False: the ad server has no ad for anyone (it answers err 2004). */
	public static volatile boolean fill = true;
	/** True: APKs are sent chunked, with no Content-Length. */
	public static volatile boolean chunked = false;
	/** Size of every APK served. */
	public static volatile int apkSize = 40 * 1024;
	/** The Range header of every APK request, as "path range", in order. */
	public static final List<String> ranges = Collections.synchronizedList(new ArrayList<String>());

	public static void install() {
		StandInServer.route(HOST + "/core/url", AdRoutes::adServer);
		StandInServer.route(HOST + "/core/counter", AdRoutes::report);
		StandInServer.route("service.example/core/url", AdRoutes::reportServer);
	}

	public static void reset() {
		fill = true;
		chunked = false;
		apkSize = 40 * 1024;
		ranges.clear();
	}

	/** The package of the app advertised on a placement. */
	public static String packageFor(String placement) {
		String name = String.valueOf(placement).toLowerCase().replaceAll("[^a-z0-9]", "");
		return "com.example.ad." + (name.length() == 0 ? "none" : name);
	}

	/** The download address of an app's APK (with the fragment the downloader reads); serves it. */
	public static String apkUrl(String pkg) {
		String path = "/apk/" + pkg + ".apk";
		StandInServer.route(HOST + path, AdRoutes::apk);
		return "http://" + HOST + path + "#pkg=" + pkg + "&dlappv=1";
	}

	/** The bytes of the APK at path. */
	public static byte[] apkContent(String path) {
		byte[] seed = path.getBytes(StandardCharsets.UTF_8);
		byte[] content = new byte[apkSize];
		for (int i = 0; i < content.length; i++) {
			content[i] = (byte) (seed[i % seed.length] + i / seed.length);
		}
		return content;
	}

	// GET /core/url: evt 1 an ad, evt 9 more items of the more-game page, any other evt a report
	static void adServer(Request request, HttpExchange exchange) throws IOException {
		Map<String, String> query = StatsTunnelRoutes.form(request.query);
		try {
			JSONObject answer;
			if ("1".equals(query.get("evt"))) {
				answer = ad(query);
			} else if ("9".equals(query.get("evt"))) {
				answer = moreGames(query);
			} else {
				answer = new JSONObject().put("result", true);
			}
			StandInServer.reply(exchange, 200, "application/json", answer.toString());
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	private static JSONObject refusal(int err) throws JSONException {
		return new JSONObject().put("result", false).put("err", err);
	}

	private static JSONObject ad(Map<String, String> query) throws JSONException {
		String pid = query.get("pid");
		String type = query.get("adtype");
		if (!fill || pid == null || pid.length() == 0 || type == null) {
			return refusal(2004);
		}
		String placement = query.containsKey("placeid") ? query.get("placeid") : "type" + type;
		String pkg = packageFor(placement);
		String link = apkUrl(pkg);
		int adType = Integer.parseInt(type);
		String size = adType <= 4 ? "640x100" : adType == 8 ? "" : "600x400";
		String page = "<html><body style=\"margin:0;background:#1b5e20;color:#fff;font-family:sans-serif\">"
				+ "<p>" + placement + " for " + pid + " (type " + type + ")</p>"
				+ "<a href=\"" + link + "\">Install " + pkg + "</a> <a href=\"jalvatia://dismiss\">Close</a></body></html>";
		JSONObject item = new JSONObject().put("content", page).put("link", link).put("text", "Install " + pkg)
				.put("moregame", 0);
		return new JSONObject().put("result", true).put("format", "html").put("size", size)
				.put("items", new JSONArray().put(item));
	}

	// the more-game page's items sp..ep (at most 20)
	private static JSONObject moreGames(Map<String, String> query) throws JSONException {
		int from;
		int to;
		try {
			from = Integer.parseInt(query.get("sp"));
			to = Integer.parseInt(query.get("ep"));
		} catch (NumberFormatException e) {
			return refusal(2002);
		}
		JSONArray items = new JSONArray();
		for (int i = from; i <= to && i < from + 20; i++) {
			String pkg = packageFor("game" + i);
			items.put(new JSONObject().put("name", "Game " + i).put("pkg", pkg).put("link", apkUrl(pkg)));
		}
		return new JSONObject().put("result", true).put("sp", from).put("ep", to).put("items", items);
	}

	static void report(Request request, HttpExchange exchange) throws IOException {
		StandInServer.reply(exchange, 200, "application/json", "{\"result\":true}");
	}

	// GET service.example/core/url: adtype 7 evt 1 the pre-download list, anything else a report
	static void reportServer(Request request, HttpExchange exchange) throws IOException {
		Map<String, String> query = StatsTunnelRoutes.form(request.query);
		if (!"7".equals(query.get("adtype")) || !"1".equals(query.get("evt"))) {
			report(request, exchange);
			return;
		}
		try {
			JSONObject answer;
			if (!sign(query).equals(query.get("bt")) || query.get("pid") == null) {
				answer = refusal(2002);
			} else {
				String pkg = "com.example.pre." + query.get("pid").toLowerCase().replaceAll("[^a-z0-9]", "");
				long now = System.currentTimeMillis();
				JSONArray images = new JSONArray();
				for (String size : Arrays.asList("640x100", "100x640")) {
					String path = "/img/" + pkg + "_" + size + ".png";
					StandInServer.route(HOST + path, AdRoutes::image);
					images.put(new JSONObject().put("url", "http://" + HOST + path).put("size", size));
				}
				JSONObject ad = new JSONObject().put("url", apkUrl(pkg)).put("adtype", 7).put("pkg", pkg)
						.put("name", "Pre " + query.get("pid")).put("images", images).put("start", now - 60000)
						.put("end", now + 24 * 3600 * 1000L);
				answer = new JSONObject().put("result", true).put("list", new JSONArray().put(ad));
			}
			StandInServer.reply(exchange, 200, "application/json", answer.toString());
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	/** The signature of a request's parameters (all but bt), as the SDK computes it. */
	static String sign(Map<String, String> query) {
		StringBuilder text = new StringBuilder();
		for (Map.Entry<String, String> entry : new TreeMap<String, String>(query).entrySet()) {
			if (!entry.getKey().equals("bt")) {
				text.append(text.length() > 0 ? "&" : "").append(entry.getKey()).append('=').append(entry.getValue());
			}
		}
		return StatsTunnelRoutes.md5(text.append(APP_KEY).toString().getBytes(StandardCharsets.UTF_8));
	}

	// an ad image: a 1x1 PNG, its colour made from the path
	static void image(Request request, HttpExchange exchange) throws IOException {
		StandInServer.reply(exchange, 200, "image/png", png(request.path.hashCode()));
	}

	static byte[] png(int rgb) {
		try {
			java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(1, 1, java.awt.image.BufferedImage.TYPE_INT_RGB);
			image.setRGB(0, 0, rgb & 0xffffff);
			java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
			javax.imageio.ImageIO.write(image, "png", out);
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	// an APK, whole or from the Range start (bytes=from-to)
	static void apk(Request request, HttpExchange exchange) throws IOException {
		byte[] content = apkContent(request.path);
		String range = exchange.getRequestHeaders().getFirst("Range");
		ranges.add(request.path + " " + range);
		int from = 0;
		int to = content.length - 1;
		if (range != null && range.matches("bytes=\\d+-\\d*")) {
			String[] ends = range.substring(6).split("-", -1);
			from = Integer.parseInt(ends[0]);
			if (ends[1].length() > 0) {
				to = Math.min(to, Integer.parseInt(ends[1]));
			}
		}
		if (from > to) {
			exchange.getResponseHeaders().set("Content-Range", "bytes */" + content.length);
			StandInServer.reply(exchange, 416, "text/plain", "");
			return;
		}
		if (range != null) {
			exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + content.length);
		}
		byte[] body = Arrays.copyOfRange(content, from, to + 1);
		if (chunked) {
			exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
			exchange.sendResponseHeaders(range != null ? 206 : 200, 0);
			exchange.getResponseBody().write(body);
			exchange.getResponseBody().close();
			return;
		}
		StandInServer.reply(exchange, range != null ? 206 : 200, "application/vnd.android.package-archive", body);
	}
}
