/*
 * Consumes the shared request queue. It waits on the queue's own lock and condition until a
 * wrapper is added, then drains every queued wrapper into a batch. It executes each request
 * through SingleHttpWorker on this thread and completes that wrapper, so the thread blocked in
 * getOutput resumes. The loop never exits.
 */
package com.download.advance;

import com.download.http.HttpUrlRequest;
import com.download.http.HttpUrlResponse;
import com.download.log.LogCatLog;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class EventScheduleThread implements Runnable{
	private static final String TAG = EventScheduleThread.class.getSimpleName();
	private EventLatchBlockQueue<AsyncWrapper<HttpUrlRequest,HttpUrlResponse>> queue = null;
	private static final long DEFAULT_DELAY_TIME = 20;
	AdvancedHttpManager httpManager = null;
	
	public EventScheduleThread(EventLatchBlockQueue<AsyncWrapper<HttpUrlRequest,HttpUrlResponse>> queue,AdvancedHttpManager httpManager){
		this.queue = queue;
		this.httpManager = httpManager;
	}
	
	private void delayFor(long cnt) throws InterruptedException{
		Thread.sleep(cnt);
	}

	private void processException(){
		
	}

	/**
	 * Each drained request is executed in turn; failures become a null output with the
	 * throwable attached, so the waiter is still released.
	 */
	public void process(ArrayList<AsyncWrapper<HttpUrlRequest,HttpUrlResponse>> receivers){
		for (AsyncWrapper<HttpUrlRequest,HttpUrlResponse> httpReq : receivers){
			SingleHttpWorker singleWorker = new SingleHttpWorker(httpManager,httpReq.getInput());
			try {
				httpReq.done((HttpUrlResponse) singleWorker.call());
			} catch (Throwable e) {
				httpReq.setThrowable(e);
				httpReq.done(null);
			}
		}
		
	}
	
	static AtomicInteger seq = new AtomicInteger(0);

	@Override
	public void run() {
		while(true){
			ArrayList<AsyncWrapper<HttpUrlRequest,HttpUrlResponse>> receivers = null;
			try {
				queue.lock.lock();
				// only wait when nothing was queued while the lock was released
				if (queue.isEmpty()) {
					queue.notEmpty.await();
				}
				receivers = new ArrayList<AsyncWrapper<HttpUrlRequest,HttpUrlResponse>>();
				// After a spurious wakeup the queue can still be empty; the loop then unlocks and
				// waits again.
				if (queue.size() > 0) {
					while (!queue.isEmpty()) {
						receivers.add(queue.poll());
					}
					
					LogCatLog.v(TAG, "before process(receivers),thread="+Thread.currentThread().getId());
					process(receivers);
					// continue still passes through finally, so the lock is released only after
					// the batch; since process runs under it, producers calling add wait until
					// every request in the batch is done.
					continue;
				}
			} catch (InterruptedException e) {
				if (receivers != null){
					for (AsyncWrapper<HttpUrlRequest,HttpUrlResponse> rec : receivers){
						rec.setThrowable(e);
						rec.done(null);
					}
				}
				e.printStackTrace();
			}finally {
				queue.lock.unlock();
			}
		}
		
	}
	

}
