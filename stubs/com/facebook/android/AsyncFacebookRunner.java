/*
 * STAND-IN for the old Facebook Android SDK's request runner (com.facebook.android.AsyncFacebookRunner).
 * Facebook is not reached. A request is checked as Facebook checks it (a valid session, a POST, the
 * parameters the call needs) and answered on the main thread after the call returns, with JSON built
 * from what was sent or with a FacebookError. Two requests are known: the REST call photos.upload
 * (graph path null; a non-empty "picture" and its "caption") and the graph post to me/feed (a
 * "message" or a "link").
 */
package com.facebook.android;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONException;
import org.json.JSONObject;

public class AsyncFacebookRunner {
	private static final AtomicLong lastId = new AtomicLong(System.currentTimeMillis());
	private final Facebook facebook;

	public interface RequestListener {
		void onComplete(String response, Object state);

		void onIOException(IOException e, Object state);

		void onFileNotFoundException(FileNotFoundException e, Object state);

		void onMalformedURLException(MalformedURLException e, Object state);

		void onFacebookError(FacebookError e, Object state);
	}

	public AsyncFacebookRunner(Facebook facebook) {
		this.facebook = facebook;
	}

	/**
	 * Facebook's runner calls the listener on a background thread and reports network failures
	 * through the I/O callbacks; this stub answers on the main thread, after request returns, and
	 * never calls those callbacks.
	 */
	public void request(String graphPath, Bundle parameters, String httpMethod, RequestListener listener,
			Object state) {
		new Handler(Looper.getMainLooper()).post(new Request(graphPath, parameters, httpMethod, listener, state));
	}

	private final class Request implements Runnable {
		private final String graphPath;
		private final Bundle params;
		private final String httpMethod;
		private final RequestListener listener;
		private final Object state;

		Request(String graphPath, Bundle params, String httpMethod, RequestListener listener, Object state) {
			this.graphPath = graphPath;
			this.params = params;
			this.httpMethod = httpMethod;
			this.listener = listener;
			this.state = state;
		}

		public void run() {
			try {
				listener.onComplete(answer().toString(), state);
			} catch (FacebookError e) {
				listener.onFacebookError(e, state);
			} catch (JSONException e) {
				listener.onFacebookError(new FacebookError(e.getMessage()), state);
			}
		}

		private JSONObject answer() throws FacebookError, JSONException {
			String token = params.getString("access_token");
			if (!facebook.isSessionValid() || (token != null && !token.equals(facebook.getAccessToken()))) {
				throw new FacebookError("Invalid OAuth access token.");
			}
			if (!"POST".equals(httpMethod)) {
				throw new FacebookError("Unsupported method " + httpMethod);
			}
			long id = lastId.incrementAndGet();
			JSONObject json = new JSONObject();
			if (graphPath == null && "photos.upload".equals(params.getString("method"))) {
				byte[] picture = params.getByteArray("picture");
				if (picture == null || picture.length == 0) {
					throw new FacebookError("No picture uploaded");
				}
				json.put("pid", String.valueOf(id));
				json.put("src", "http://facebook.example/photos/" + id + "_s.jpg");
				json.put("src_big", "http://facebook.example/photos/" + id + "_n.jpg");
				json.put("caption", params.getString("caption", ""));
				json.put("size", picture.length);
			} else if ("me/feed".equals(graphPath)) {
				if (TextUtils.isEmpty(params.getString("message")) && TextUtils.isEmpty(params.getString("link"))) {
					throw new FacebookError("(#100) Missing message or link");
				}
				json.put("id", String.valueOf(id));
				json.put("message", params.getString("message"));
				json.put("link", params.getString("link"));
			} else {
				throw new FacebookError("Unknown request " + graphPath + " " + params.getString("method"));
			}
			return json;
		}
	}
}
