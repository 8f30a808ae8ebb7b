package com.download.http;

import android.content.Context;

import com.download.AppInfo;
import com.download.advance.SingleHttpWorker;
import com.download.info.DeviceInfo;
import com.download.trans.Request;
import com.download.trans.Response;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Runs HttpUrlRequests on a small thread pool, each through a SingleHttpWorker.
 */
public class HttpManager {

	/**
	 * Three worker threads, so at most three requests run at once; further ones wait in the pool's
	 * queue.
	 */
	private static final int THREADS = 3;

	protected ExecutorService mExecutor;

	private String mUserAgent;

	public HttpManager(Context context) {
		AppInfo app = AppInfo.createInstance(context);
		DeviceInfo device = DeviceInfo.createInstance(context);
		// Built once per manager, e.g. "com.x/1.2 (Linux; Android 9; M1)".
		mUserAgent = app.getPackageName() + "/" + app.getVersionName() + " (Linux; Android "
				+ device.getOsVersion() + "; " + device.getModel() + ")";
		mExecutor = Executors.newFixedThreadPool(THREADS);
	}

	/**
	 * The request must be an HttpUrlRequest. The future fails with the worker's exception.
	 */
	public Future<Response> execute(Request request) {
		// Any other Request type fails here with ClassCastException before anything is queued.
		return mExecutor.submit(new SingleHttpWorker(this, (HttpUrlRequest) request));
	}

	public String getUserAgent() {
		return mUserAgent;
	}

	/**
	 * Stops the running requests; later execute calls are refused.
	 */
	public void close() {
		mExecutor.shutdownNow();
	}
}
