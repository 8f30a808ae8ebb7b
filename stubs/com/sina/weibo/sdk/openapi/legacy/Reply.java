/*
 * Part of the STAND-IN for the Sina Weibo SDK's open API (com.sina.weibo.sdk.openapi.legacy): one
 * request of StatusesAPI, FriendshipsAPI or UsersAPI. The Weibo service is not reached. The request
 * is checked as the service checks it (a valid token, the parameters given) and answered on the
 * main thread after the call returns: with JSON built from what was sent, with the service's kind
 * of JSON error body, or with the I/O failure of reading what was to be sent. Each answer is logged
 * (tag SinaWeiboAPI), also that of a call made without a listener.
 */
package com.sina.weibo.sdk.openapi.legacy;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONException;
import org.json.JSONObject;

final class Reply implements Runnable {
	static final int ERROR_TOKEN = 401;
	static final int ERROR_PARAMETER = 400;
	private static final AtomicLong lastId = new AtomicLong(System.currentTimeMillis());

	private final String path;
	private final RequestListener listener;
	private String response;
	private WeiboException error;
	private IOException ioError;

	Reply(String path, RequestListener listener) {
		this.path = path;
		this.listener = listener;
	}

	/** False, with the error answered, when the token is missing or no longer valid. */
	boolean authorized(Oauth2AccessToken token) {
		if (token == null || !token.isSessionValid()) {
			fail(ERROR_TOKEN, "invalid_access_token");
			return false;
		}
		return true;
	}

	void complete(JSONObject json) {
		response = json.toString();
		post();
	}

	void fail(int code, String message) {
		error = new WeiboException("{\"error\":\"" + message + "\",\"error_code\":" + code
				+ ",\"request\":\"/2/" + path + ".json\"}");
		post();
	}

	void fail(IOException e) {
		ioError = e;
		post();
	}

	private void post() {
		Log.d("SinaWeiboAPI", path + " -> " + (response != null ? response : error != null ? error.getMessage() : ioError));
		if (listener != null) {
			new Handler(Looper.getMainLooper()).post(this);
		}
	}

	public void run() {
		if (response != null) {
			listener.onComplete(response);
		} else if (error != null) {
			listener.onError(error);
		} else {
			listener.onIOException(ioError);
		}
	}

	static long newId() {
		return lastId.incrementAndGet();
	}

	/** A JSON object of the given keys and values, in pairs. */
	static JSONObject json(Object... keysAndValues) {
		JSONObject json = new JSONObject();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			put(json, (String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return json;
	}

	static JSONObject put(JSONObject json, String key, Object value) {
		try {
			return json.put(key, value);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	static JSONObject user(long uid, String screenName) {
		return json("id", uid, "idstr", String.valueOf(uid), "screen_name", screenName, "name", screenName,
				"profile_image_url", "http://weibo.example/avatar/" + uid + ".jpg");
	}

	static JSONObject user(long uid) {
		return user(uid, "user" + uid);
	}

	/** A new status of the signed-in user with the text sent. */
	static JSONObject status(Oauth2AccessToken token, String text) {
		long id = newId();
		String created = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US).format(new Date());
		return json("id", id, "idstr", String.valueOf(id), "created_at", created, "text", text,
				"user", json("idstr", token.getUid()));
	}
}
