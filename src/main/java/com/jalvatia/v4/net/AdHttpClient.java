package com.jalvatia.v4.net;

import android.content.Context;

import com.jalvatia.engine.TimeoutConfig;
import com.jalvatia.exception.PBException;
import com.jalvatia.v4.util.AdSettings;
import com.jalvatia.v4.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HTTP for the SDK's servers. The answer is read as UTF-8 text; any failure, or a status
 * other than 2xx, becomes PBException 2001.
 */
public class AdHttpClient {
	private static final String TAG = "CoCoAdSDK-HttpClient";
	private static AdHttpClient instance = null;

	private AdHttpClient() {
	}

	/**
	 * The context is not used; one client serves the whole process.
	 */
	public static synchronized AdHttpClient getInstance(Context context) {
		if (instance == null) {
			instance = new AdHttpClient();
		}
		return instance;
	}

	/**
	 * method is "GET" or "POST"; a POST sends body (a String as UTF-8, or bytes). Only String
	 * answers are made.
	 */
	public <T> T request(Class<T> type, String url, String method, Object body) throws PBException {
		HttpURLConnection conn = null;
		try {
			Logger.debug(TAG, method + " " + url);
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TimeoutConfig.shortTimeout);
			conn.setReadTimeout(TimeoutConfig.longTimeout);
			conn.setRequestMethod(method);
			AdSettings settings = AdSettings.getInstance();
			// Before AdSettings exists, no User-Agent of the SDK's own is set.
			if (settings != null && settings.getUserAgent() != null) {
				conn.setRequestProperty("User-Agent", settings.getUserAgent());
			}
			if (body != null) {
				// Anything other than byte[] is sent as its String.valueOf text in UTF-8.
				byte[] data = body instanceof byte[] ? (byte[]) body : String.valueOf(body).getBytes("UTF-8");
				conn.setDoOutput(true);
				// The body must be written before getResponseCode, which sends the request.
				OutputStream out = conn.getOutputStream();
				out.write(data);
				out.close();
			}
			int status = conn.getResponseCode();
			// A non-2xx answer is an error even when it has a body; that body is not read.
			if (status < 200 || status >= 300) {
				throw new PBException(2001, "http status " + status);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream text = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int count;
			while ((count = in.read(buffer)) != -1) {
				text.write(buffer, 0, count);
			}
			in.close();
			// type.cast throws ClassCastException for any type but String; it is not caught here.
			return type.cast(text.toString("UTF-8"));
		} catch (IOException e) {
			// Timeouts and connection errors arrive as IOException and also become 2001.
			throw new PBException(2001, "request failed: " + e.getMessage());
		} finally {
			if (conn != null) {
				// Runs on every exit, the status error included.
				conn.disconnect();
			}
		}
	}
}
