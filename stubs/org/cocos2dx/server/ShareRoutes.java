/*
 * STAND-IN for Twitter's OAuth 1.0a and REST service (api.twitter.example; twitter4j.properties on
 * the test class path points twitter4j and, through its configuration, the game's OAuth provider
 * there): request token, the authorization page, access token, verify credentials and status
 * updates with or without media. Tokens, secrets and verifiers are made per request; the page
 * approves the request token it is shown and redirects to the callback the request-token call
 * named. A call signed with a token this service did not hand out is refused (401), a status
 * without text too (403), and an update is answered with the status sent.
 */
package org.cocos2dx.server;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.cocos2dx.server.StandInServer.Request;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;

public class ShareRoutes {
	static final String HOST = "api.twitter.example";
	private static final SecureRandom random = new SecureRandom();
	private static final AtomicLong lastId = new AtomicLong(System.currentTimeMillis());
	private static final Pattern OAUTH_PARAM = Pattern.compile("(\\w+)=\"([^\"]*)\"");

	/** A token this service handed out: its secret and what it stands for. */
	static class Token {
		final String secret;
		String callback, verifier;
		long userId;

		Token(String secret) {
			this.secret = secret;
		}
	}

	private static final Map<String, Token> requestTokens = new HashMap<String, Token>();
	private static final Map<String, Token> accessTokens = new HashMap<String, Token>();

	public static void install() {
		StandInServer.route(HOST + "/oauth/request_token", ShareRoutes::requestToken);
		StandInServer.route(HOST + "/oauth/authorize", ShareRoutes::authorize);
		StandInServer.route(HOST + "/oauth/access_token", ShareRoutes::accessToken);
		StandInServer.route(HOST + "/1.1/account/verify_credentials.json", ShareRoutes::verifyCredentials);
		StandInServer.route(HOST + "/1.1/statuses/update.json", ShareRoutes::update);
		StandInServer.route(HOST + "/1.1/statuses/update_with_media.json", ShareRoutes::update);
	}

	/** The oauth_* parameters of the request's Authorization header. */
	static Map<String, String> oauth(HttpExchange exchange) {
		Map<String, String> params = new HashMap<String, String>();
		String header = exchange.getRequestHeaders().getFirst("Authorization");
		if (header != null) {
			Matcher m = OAUTH_PARAM.matcher(header);
			while (m.find()) {
				params.put(m.group(1), URLDecoder.decode(m.group(2), StandardCharsets.UTF_8));
			}
		}
		return params;
	}

	private static String newSecret() {
		byte[] bytes = new byte[16];
		random.nextBytes(bytes);
		StringBuilder hex = new StringBuilder();
		for (byte b : bytes) {
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}

	// POST, signed by the consumer with oauth_callback: a new request token
	static synchronized void requestToken(Request request, HttpExchange exchange) throws IOException {
		Map<String, String> oauth = oauth(exchange);
		// Only the presence of these parameters is checked, and oauth_signature is never verified.
		// Twitter answers a badly signed request with 401.
		if (!"POST".equals(request.method) || !oauth.containsKey("oauth_consumer_key") || !oauth.containsKey("oauth_callback")) {
			StandInServer.reply(exchange, 401, "text/plain", "Failed to validate oauth signature and token");
			return;
		}
		String token = "req-" + newSecret();
		Token issued = new Token(newSecret());
		issued.callback = oauth.get("oauth_callback");
		requestTokens.put(token, issued);
		StandInServer.reply(exchange, 200, "text/plain",
				"oauth_token=" + token + "&oauth_token_secret=" + issued.secret + "&oauth_callback_confirmed=true");
	}

	// GET ?oauth_token=...: the user approves; redirects to the callback with a verifier
	static synchronized void authorize(Request request, HttpExchange exchange) throws IOException {
		String token = StatsTunnelRoutes.form(request.query).get("oauth_token");
		Token issued = token == null ? null : requestTokens.get(token);
		if (issued == null) {
			StandInServer.reply(exchange, 401, "text/html", "<html><title>Error</title><body>Invalid request token.</body></html>");
			return;
		}
		// The token is approved at once, with no sign-in step. Twitter's page asks the user to
		// sign in and approve.
		issued.verifier = newSecret();
		String location = issued.callback + (issued.callback.contains("?") ? "&" : "?") + "oauth_token=" + token
				+ "&oauth_verifier=" + issued.verifier;
		exchange.getResponseHeaders().set("Location", location);
		StandInServer.reply(exchange, 302, "text/html", "<html><title>Redirecting</title><body>" + location + "</body></html>");
	}

	// POST, signed with the request token and its verifier: a new access token of a new user
	static synchronized void accessToken(Request request, HttpExchange exchange) throws IOException {
		Map<String, String> oauth = oauth(exchange);
		Token issued = requestTokens.get(oauth.get("oauth_token"));
		if (issued == null || issued.verifier == null || !issued.verifier.equals(oauth.get("oauth_verifier"))) {
			StandInServer.reply(exchange, 401, "text/plain", "Invalid request token or verifier");
			return;
		}
		requestTokens.remove(oauth.get("oauth_token"));
		Token access = new Token(newSecret());
		// Each exchange makes a new user. On Twitter the token belongs to the account that
		// approved it.
		access.userId = lastId.incrementAndGet();
		String token = access.userId + "-" + newSecret();
		accessTokens.put(token, access);
		StandInServer.reply(exchange, 200, "text/plain", "oauth_token=" + token + "&oauth_token_secret=" + access.secret
				+ "&user_id=" + access.userId + "&screen_name=player" + access.userId);
	}

	private static synchronized Token signedIn(HttpExchange exchange) throws IOException {
		Token access = accessTokens.get(oauth(exchange).get("oauth_token"));
		if (access == null) {
			StandInServer.reply(exchange, 401, "application/json", "{\"errors\":[{\"code\":89,\"message\":\"Invalid or expired token.\"}]}");
		}
		return access;
	}

	private static JSONObject user(long userId) throws JSONException {
		return new JSONObject().put("id", userId).put("id_str", String.valueOf(userId)).put("name", "Player " + userId)
				.put("screen_name", "player" + userId).put("created_at", date());
	}

	private static String date() {
		return new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US).format(new Date());
	}

	static void verifyCredentials(Request request, HttpExchange exchange) throws IOException {
		Token access = signedIn(exchange);
		if (access != null) {
			try {
				StandInServer.reply(exchange, 200, "application/json", user(access.userId).toString());
			} catch (JSONException e) {
				throw new IOException(e);
			}
		}
	}

	// POST status (form, or multipart with media[] for update_with_media): the new status
	static void update(Request request, HttpExchange exchange) throws IOException {
		Token access = signedIn(exchange);
		if (access == null) {
			return;
		}
		String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
		Map<String, String> fields = type.startsWith("multipart/form-data")
				? multipart(request.body, type.replaceFirst(".*boundary=", ""))
				: StatsTunnelRoutes.form(new String(request.body, StandardCharsets.UTF_8));
		String status = fields.get("status");
		boolean withMedia = request.path.endsWith("update_with_media.json");
		// A repeated status, or one over Twitter's length limit, passes here, though Twitter
		// refuses both.
		if (status == null || status.length() == 0 || (withMedia && !fields.containsKey("media[]"))) {
			StandInServer.reply(exchange, 403, "application/json", "{\"errors\":[{\"code\":170,\"message\":\"Missing required parameter: "
					+ (withMedia && status != null && status.length() > 0 ? "media" : "status") + ".\"}]}");
			return;
		}
		try {
			long id = lastId.incrementAndGet();
			JSONObject json = new JSONObject().put("id", id).put("id_str", String.valueOf(id)).put("created_at", date())
					.put("text", status).put("user", user(access.userId));
			if (withMedia) {
				// as Twitter does: the picture's link is added to the text, and the entity points at it
				String link = "http://t.twitter.example/" + id;
				json.put("text", status + " " + link);
				JSONObject media = new JSONObject().put("id", id).put("id_str", String.valueOf(id)).put("type", "photo")
						.put("indices", new JSONArray().put(status.length() + 1).put(status.length() + 1 + link.length()))
						.put("url", link).put("display_url", link).put("expanded_url", link + "/photo/1")
						.put("media_url", "http://pbs.twitter.example/media/" + id + ".png")
						.put("media_url_https", "http://pbs.twitter.example/media/" + id + ".png").put("sizes", new JSONObject())
						.put("bytes", fields.get("media[]").length());
				json.put("entities", new JSONObject().put("media", new JSONArray().put(media)));
			}
			StandInServer.reply(exchange, 200, "application/json", json.toString());
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	/** The parts of a multipart/form-data body by name; a file part's content as ISO-8859-1 text. */
	static Map<String, String> multipart(byte[] body, String boundary) {
		Map<String, String> parts = new LinkedHashMap<String, String>();
		String text = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : text.split("--" + Pattern.quote(boundary))) {
			int end = part.indexOf("\r\n\r\n");
			Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
			if (end < 0 || !name.find() || name.start() > end) {
				continue;
			}
			String value = part.substring(end + 4).replaceFirst("\r\n$", "");
			boolean file = part.substring(0, end).contains("filename=");
			parts.put(name.group(1), file ? value : new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
		}
		return parts;
	}
}
