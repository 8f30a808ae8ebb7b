package com.download;

import android.content.Context;

import com.download.http.HttpManager;
import com.download.http.HttpUrlRequest;
import com.download.trans.TransportCallback;

import java.util.Map;
import java.util.concurrent.Future;

/**
 * Downloads files in the background. A file already partly at the path is resumed; the callback
 * hears the progress and the end. Cancelling the future stops the download and keeps the part
 * fetched so far.
 */
public class DownloadManager {

	private HttpManager mHttpManager;

	public DownloadManager(Context context) {
		mHttpManager = new HttpManager(context);
	}

	/**
	 * @param headers extra request headers, or null
	 */
	public Future<?> addDownload(String url, String path, Map<String, String> headers,
			TransportCallback callback) {
		// No post parameters; the path is where the file is written.
		HttpUrlRequest request = new HttpUrlRequest(url, null, headers, path);
		request.setTransportCallback(callback);
		return mHttpManager.execute(request);
	}
}
