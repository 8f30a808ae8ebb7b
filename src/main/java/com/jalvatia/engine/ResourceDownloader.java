package com.jalvatia.engine;

import android.text.TextUtils;

import com.jalvatia.v4.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Fetches the images of pre-downloaded ads, one at a time, into the download dir under the last
 * path segment of their address; the tracking query is sent along. A file is written under a
 * temporary name and renamed when complete.
 */
public class ResourceDownloader {
	private static final String TAG = "CoCoAdSDK-ResourceDownloader";
	private static ResourceDownloader instance = null;

	private final ExecutorService executor = Executors.newSingleThreadExecutor();
	/**
	 * This holds addresses that are waiting or being fetched. A second request for one of them is
	 * ignored until its fetch ends.
	 */
	private final Set<String> queued = new HashSet<String>();

	public static synchronized ResourceDownloader getInstance() {
		if (instance == null) {
			instance = new ResourceDownloader();
		}
		return instance;
	}

	public void downloadResource(String url, String query) {
		// A null or empty url is ignored.
		if (TextUtils.isEmpty(url)) {
			return;
		}
		synchronized (queued) {
			// add returns false for an address already present, which keeps each address to one
			// task.
			if (!queued.add(url)) {
				return;
			}
		}
		executor.execute(new ResourceTask(this, url, query));
	}

	void fetch(String url, String query) {
		File target = PreDownloadData.localFile(url);
		File temp = new File(target.getPath() + ".tmp");
		HttpURLConnection conn = null;
		try {
			// An existing target is the only cache check, so a file already there is never fetched
			// again.
			if (target.exists()) {
				return;
			}
			// Example: "a/b.png" with query "x=1" gives "a/b.png?x=1", while a url that already
			// holds "?" gets "&x=1" appended.
			String address = TextUtils.isEmpty(query) ? url : url + (url.indexOf('?') == -1 ? "?" : "&") + query;
			conn = (HttpURLConnection) new URL(address).openConnection();
			conn.setConnectTimeout(TimeoutConfig.shortTimeout);
			conn.setReadTimeout(TimeoutConfig.longTimeout);
			// Only status 200 writes a file. Any other status leaves nothing behind, so a later
			// request tries again.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Logger.warn(TAG, "resource status " + conn.getResponseCode() + ": " + url);
				return;
			}
			InputStream in = conn.getInputStream();
			// Writing to the temp name keeps a partial body from ever appearing under the target
			// name.
			FileOutputStream out = new FileOutputStream(temp);
			try {
				byte[] buffer = new byte[8192];
				int count;
				while ((count = in.read(buffer)) != -1) {
					out.write(buffer, 0, count);
				}
			} finally {
				out.close();
				in.close();
			}
			// If the rename fails, the temp file is removed and the target stays absent.
			if (!temp.renameTo(target)) {
				temp.delete();
			}
		} catch (IOException e) {
			Logger.warn(TAG, "resource failed: " + url + ", " + e.getMessage());
			temp.delete();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
			// Releasing the address in finally covers every outcome, including the early returns,
			// so the address can be requested again.
			synchronized (queued) {
				queued.remove(url);
			}
		}
	}

	static final class ResourceTask implements Runnable {
		final ResourceDownloader downloader;
		final String url;
		final String query;

		ResourceTask(ResourceDownloader downloader, String url, String query) {
			this.downloader = downloader;
			this.url = url;
			this.query = query;
		}

		@Override
		public void run() {
			downloader.fetch(url, query);
		}
	}
}
