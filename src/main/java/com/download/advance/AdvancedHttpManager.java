package com.download.advance;

import android.content.Context;

import com.download.http.HttpManager;
import com.download.http.HttpUrlRequest;
import com.download.http.HttpUrlResponse;
import com.download.trans.Request;
import com.download.trans.Response;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

/**
 * An HttpManager that hands its requests to one EventScheduleThread through an
 * EventLatchBlockQueue, so they go out one after another; each caller's future waits for its own
 * answer.
 */
public class AdvancedHttpManager extends HttpManager {

	private static final int QUEUE_SIZE = 64;

	private EventLatchBlockQueue<AsyncWrapper<HttpUrlRequest, HttpUrlResponse>> mQueue;

	public AdvancedHttpManager(Context context) {
		super(context);
		mQueue = new EventLatchBlockQueue<AsyncWrapper<HttpUrlRequest, HttpUrlResponse>>(QUEUE_SIZE);
		Thread scheduler = new Thread(new EventScheduleThread(mQueue, this), "EventScheduleThread");
		// A daemon thread, so the scheduler does not keep the process alive.
		scheduler.setDaemon(true);
		scheduler.start();
	}

	@Override
	public Future<Response> execute(Request request) {
		final AsyncWrapper<HttpUrlRequest, HttpUrlResponse> wrapper = new AsyncWrapper<HttpUrlRequest, HttpUrlResponse>(
				(HttpUrlRequest) request);
		return mExecutor.submit(new Callable<Response>() {
			@Override
			public Response call() throws Exception {
				// The executor task waits here for the scheduler's answer, so each pending request
				// holds one executor thread.
				mQueue.add(wrapper);
				HttpUrlResponse response = wrapper.getOutput();
				// A null output means failure; a Throwable that is no Exception, or a null one, is
				// wrapped in ExecutionException.
				if (response == null) {
					Throwable failure = wrapper.getThrowable();
					if (failure instanceof Exception) {
						throw (Exception) failure;
					}
					throw new ExecutionException(failure);
				}
				return response;
			}
		});
	}
}
