package com.download.advance;

import com.download.http.HttpManager;
import com.download.http.HttpUrlRequest;
import com.download.http.HttpUrlResponse;
import com.download.http.RpcException;
import com.download.log.LogCatLog;
import com.download.trans.Response;
import com.download.trans.TransportCallback;
import com.download.util.IOUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.Callable;

import org.apache.http.client.utils.URLEncodedUtils;

/**
 * Runs one HttpUrlRequest on the calling thread and tells its callback how it goes. A status
 * other than 2xx fails with RpcException carrying the status. A request with a target path
 * appends to a partial file with a Range request; it stops when the request is cancelled or the
 * thread interrupted.
 */
public class SingleHttpWorker implements Callable<Response> {

	private static final String TAG = SingleHttpWorker.class.getSimpleName();

	/**
	 * 30 seconds for the connect and again for each read.
	 */
	private static final int TIMEOUT = 30 * 1000;

	private static final int BUFFER_SIZE = 8 * 1024;

	private HttpManager mHttpManager;

	private HttpUrlRequest mRequest;

	public SingleHttpWorker(HttpManager httpManager, HttpUrlRequest request) {
		mHttpManager = httpManager;
		mRequest = request;
	}

	@Override
	public Response call() throws Exception {
		TransportCallback callback = mRequest.getCallback();
		if (callback != null) {
			callback.onPreExecute(mRequest);
		}
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(mRequest.getUrl()).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestProperty("User-Agent", mHttpManager.getUserAgent());
			if (mRequest.getHeaders() != null) {
				for (Map.Entry<String, String> header : mRequest.getHeaders().entrySet()) {
					// Set after User-Agent, so a caller's User-Agent replaces it; set before
					// Range, so a caller's Range is replaced when a partial file exists.
					conn.setRequestProperty(header.getKey(), header.getValue());
				}
			}
			File target = mRequest.getTargetPath() == null ? null : new File(mRequest.getTargetPath());
			// A 4096-byte partial file asks for "bytes=4096-". A path that is not a regular file
			// counts as 0 bytes.
			long done = target != null && target.isFile() ? target.length() : 0;
			if (done > 0) {
				conn.setRequestProperty("Range", "bytes=" + done + "-");
			}
			if (mRequest.getPostParams() != null) {
				byte[] body = URLEncodedUtils.format(mRequest.getPostParams(), "UTF-8").getBytes("UTF-8");
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				try {
					out.write(body);
				} finally {
					out.close();
				}
			}
			// This sends the request and waits for the status.
			int code = conn.getResponseCode();
			LogCatLog.d(TAG, code + " " + mRequest.getUrl());
			boolean cancelled = false;
			byte[] data = null;
			// 416 on a resume means the partial file already holds the whole body: no data, and
			// the callback gets onPostExecute.
			if (target != null && code == 416 && done > 0) {
				// the partial file already holds the whole body
				LogCatLog.d(TAG, "already complete: " + target);
			} else if (code < 200 || code >= 300) {
				String msg = "HTTP " + code + " " + mRequest.getUrl();
				if (callback != null) {
					callback.onFailed(mRequest, code, msg);
				}
				throw new RpcException(code, msg);
			} else if (target == null) {
				// Without a target path the whole body is held in memory.
				InputStream in = new BufferedInputStream(conn.getInputStream());
				try {
					data = IOUtil.InputStreamToByte(in);
				} finally {
					IOUtil.closeStream(in);
				}
			} else {
				// 206 appends after the bytes already there; a 200, where the server ignored
				// Range, overwrites the file from byte 0.
				cancelled = save(conn, target, code == 206 ? done : 0, callback);
			}
			// For a file download the data is null and the file holds the body.
			HttpUrlResponse response = new HttpUrlResponse(conn.getContentType(), data);
			if (callback != null) {
				if (cancelled) {
					callback.onCancelled(mRequest);
				} else {
					callback.onPostExecute(mRequest, response);
				}
			}
			return response;
		} catch (IOException e) {
			if (callback != null) {
				callback.onFailed(mRequest, 0, e.toString());
			}
			throw e;
		} finally {
			if (conn != null) {
				// Disconnects on every path, including failures.
				conn.disconnect();
			}
		}
	}

	/**
	 * Writes the body to the target, after its first done bytes when done is positive (a 206
	 * answer), else over it. Returns true when stopped by a cancel.
	 */
	private boolean save(HttpURLConnection conn, File target, long done, TransportCallback callback)
			throws IOException {
		long length = conn.getContentLength();
		// The total counts the bytes already present: done 4096 plus length 1000 gives 5096. An
		// unknown length, or one above Integer.MAX_VALUE, reads as -1, and no progress is
		// reported.
		long total = length < 0 ? -1 : done + length;
		InputStream in = conn.getInputStream();
		// Appends only on a resume; otherwise the file is truncated.
		OutputStream out = new FileOutputStream(target, done > 0);
		try {
			byte[] buffer = new byte[BUFFER_SIZE];
			int n;
			while ((n = in.read(buffer)) != -1) {
				// Checked after a read but before the write, so the chunk just read is dropped and
				// the file holds only whole written chunks for a later resume.
				if (mRequest.isCanceled() || Thread.currentThread().isInterrupted()) {
					return true;
				}
				out.write(buffer, 0, n);
				done += n;
				if (callback != null && total > 0) {
					// A fraction of the whole file, e.g. 4596 of 5096 bytes gives about 0.90.
					callback.onProgressUpdate(mRequest, (double) done / total);
				}
			}
		} finally {
			// Both streams are closed on every exit, including a cancel.
			IOUtil.closeStream(out);
			IOUtil.closeStream(in);
		}
		return false;
	}
}
