/*
 * Hands one input to a worker thread and lets another thread block until the worker reports the
 * matching output through done; the lock and condition guard the output and the completion flag.
 */
package com.download.advance;

import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class AsyncWrapper<I,O> {
	private Lock fetchLock = new ReentrantLock();
	private Condition completed = fetchLock.newCondition();
	private I in;
	private O out;
	private Throwable throwable;
	/**
	 * Marks completion separately from out, because done may store null.
	 */
	private boolean finished;
	
	public AsyncWrapper(I in){
		this.in = in;
	}
	
	public void done(O o){
		try{
			fetchLock.lock();
			out = o;
			finished = true;
			completed.signalAll();
		}finally{
			fetchLock.unlock();
		}
	}
	
	public I getInput(){
		return in;
	}
	
	/**
	 * Waits until done has run; returns at once when it already has.
	 */
	public O getOutput(){
		try{
			fetchLock.lock();
			// The loop guards against spurious wakeups.
			while (!finished) {
				completed.await();
			}
			return out;
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		} finally{
			fetchLock.unlock();
		}
	}

	public Throwable getThrowable() {
		return throwable;
	}

	public void setThrowable(Throwable throwable) {
		this.throwable = throwable;
	}
}
