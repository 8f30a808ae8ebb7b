package com.jalvatia.hound.monitor;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.jalvatia.hound.device.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpResponse;

/**
 * Network helpers of the hound module.
 */
public class ArchiveNetworkUtil {
	private static final String TAG = "ArchiveNetworkUtil";

	public static boolean isWifiNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/** The Content-Length of a response, or 0. */
	public static long parseContentLength(HttpResponse response) {
		Header header = response.getFirstHeader("Content-Length");
		try {
			return header == null ? 0 : Long.parseLong(header.getValue().trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** The total size of "Content-Range: bytes a-b/total", or 0. */
	public static long parseContentRange(HttpResponse response) {
		Header header = response.getFirstHeader("Content-Range");
		if (header == null || header.getValue().lastIndexOf('/') == -1) {
			return 0;
		}
		try {
			return Long.parseLong(header.getValue().substring(header.getValue().lastIndexOf('/') + 1).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * GET url, or POST body when there is one (zlib-compressed when compress is set, with the
	 * given content type); the answer as text, or null when the request failed.
	 */
	public String performRequest(String url, Map<String, String> headers, boolean compress, String contentType, byte[] body) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			if (headers != null) {
				for (Map.Entry<String, String> header : headers.entrySet()) {
					conn.setRequestProperty(header.getKey(), header.getValue());
				}
			}
			if (body != null) {
				byte[] data = compress ? ArchiveMonitorUtil.genZlib(body) : body;
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", contentType == null ? "application/octet-stream" : contentType);
				OutputStream out = conn.getOutputStream();
				out.write(data);
				out.close();
			}
			if (conn.getResponseCode() / 100 != 2) {
				Logger.w(TAG, "status " + conn.getResponseCode() + ": " + url);
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream text = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int count;
			while ((count = in.read(buffer)) != -1) {
				text.write(buffer, 0, count);
			}
			in.close();
			return text.toString("UTF-8");
		} catch (IOException e) {
			Logger.w(TAG, "request failed: " + url + ", " + e.getMessage());
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
