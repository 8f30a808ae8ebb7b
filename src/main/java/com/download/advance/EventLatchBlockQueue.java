/*
 * Fixed-capacity queue whose add takes the exposed lock and signals notEmpty, so a consumer
 * holding the same lock can wait for new items; the read methods go straight to the inner queue
 * without taking the lock.
 */
package com.download.advance;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class EventLatchBlockQueue<T> {
	private static String TAG = EventLatchBlockQueue.class.getSimpleName();
	
	private BlockingQueue<T> innerBlockingQueue = null;

	final Lock lock = new ReentrantLock();
	final Condition notEmpty = lock.newCondition();

	public EventLatchBlockQueue(int size) {
		this.innerBlockingQueue = new ArrayBlockingQueue<T>(size);
		this.innerBlockingQueue.poll();
	}

	public void add(T e) {
		lock.lock();
		try {
			// ArrayBlockingQueue.add throws IllegalStateException when the queue is full; the
			// finally block still releases the lock.
			innerBlockingQueue.add(e);
			notEmpty.signalAll();
		} finally {
			lock.unlock();
		}
	}

	public boolean isEmpty() {
		return innerBlockingQueue.isEmpty();
	}

	public T peek() {
		return innerBlockingQueue.peek();
	}

	public T poll() {
		return innerBlockingQueue.poll();
	}

	public int size() {
		return innerBlockingQueue.size();
	}
}
