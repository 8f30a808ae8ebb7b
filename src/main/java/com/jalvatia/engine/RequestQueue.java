package com.jalvatia.engine;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * The download queue: at most capacity requests, one per download address, kept in the policy's
 * order and first come first served within it. The running request stays at the head until it
 * ends; a request of higher priority waits right behind it.
 */
public class RequestQueue implements Iterable<DownloadRequest> {
	private final int capacity;
	private final QueuePolicy policy;
	private final LinkedList<DownloadRequest> requests = new LinkedList<DownloadRequest>();

	public RequestQueue(int capacity, QueuePolicy policy) {
		this.capacity = capacity;
		this.policy = policy;
	}

	/**
	 * Adds a request; false when the queue is full or holds another request for the same address.
	 * A request already in the queue is put back in its place (after its priority changed).
	 */
	public synchronized boolean enqueue(DownloadRequest request) {
		// A request already queued, by equals, is put back without a capacity check, because it
		// already counts toward the size.
		if (requests.remove(request)) {
			insert(request);
			return true;
		}
		// A different request for the same address is refused even when there is room.
		if (findRequest(request) != null || requests.size() >= capacity) {
			return false;
		}
		insert(request);
		return true;
	}

	private void insert(DownloadRequest request) {
		// Sorting first leaves the list in order, which the linear scan below relies on.
		settle();
		// An active head keeps index 0, so the search starts after it and nothing lands ahead of
		// the running request.
		int index = requests.isEmpty() || !requests.peek().isActive() ? 0 : 1;
		// Stepping past equal or higher priorities keeps arrival order within a priority. Example:
		// HIGH into [LOW, LOW] goes to index 0, and into [HIGH, LOW] to index 1.
		while (index < requests.size() && policy.compare(request, requests.get(index)) >= 0) {
			index++;
		}
		requests.add(index, request);
	}

	/** Once the head's attempt ended, the queue takes the policy's order again (a stable sort). */
	private void settle() {
		if (!requests.isEmpty() && !requests.peek().isActive()) {
			Collections.sort(requests, policy);
		}
	}

	/** The queued request for the same download address, or null. */
	public synchronized DownloadRequest findRequest(DownloadRequest request) {
		for (DownloadRequest queued : requests) {
			// Every queued request and the argument need a non-null download address, or this
			// throws.
			if (queued.getDownloadUri().equals(request.getDownloadUri())) {
				return queued;
			}
		}
		return null;
	}

	public synchronized void addAll(Collection<DownloadRequest> list) {
		for (DownloadRequest request : list) {
			// A refused request is dropped, and the caller is not told.
			enqueue(request);
		}
	}

	public synchronized DownloadRequest peek() {
		// Sorting here lets a waiting HIGH request become the head once the previous head's
		// attempt has ended.
		settle();
		return requests.peek();
	}

	public synchronized DownloadRequest removeHead() {
		// This takes the current head without sorting first.
		return requests.poll();
	}

	public synchronized DownloadRequest remove() {
		return removeHead();
	}

	public synchronized boolean remove(Object request) {
		return requests.remove(request);
	}

	public synchronized void clear() {
		requests.clear();
	}

	public synchronized int size() {
		return requests.size();
	}

	@Override
	public synchronized Iterator<DownloadRequest> iterator() {
		// The copy is taken under the lock, so the queue can change during iteration without
		// affecting it.
		return new ArrayList<DownloadRequest>(requests).iterator();
	}
}
