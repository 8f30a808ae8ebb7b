package com.jalvatia.engine;

import android.os.Message;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * The client's outgoing queue: at most capacity messages in the comparator's order, first come
 * first served among equals. dequeue waits for a message and leaves it queued; the dispatcher
 * removes it once the service has answered.
 */
public class MessageQueue {
	private final int capacity;
	private final Comparator<Message> comparator;
	private final LinkedList<Message> messages = new LinkedList<Message>();

	public MessageQueue(int capacity, Comparator<Message> comparator) {
		this.capacity = capacity;
		this.comparator = comparator;
	}

	/** False (and the message dropped) when the queue is full. */
	public synchronized boolean enqueue(Message message) {
		// A full queue drops the message; the caller must check the result.
		if (messages.size() >= capacity) {
			return false;
		}
		int index = 0;
		// Stepping past equal messages puts the new one after them, keeping arrival order within a
		// priority.
		while (index < messages.size() && comparator.compare(message, messages.get(index)) >= 0) {
			index++;
		}
		messages.add(index, message);
		// Wakes every dequeue waiting on an empty queue.
		notifyAll();
		return true;
	}

	/** The head message, waiting until there is one. */
	public synchronized Message dequeue() throws InterruptedException {
		while (messages.isEmpty()) {
			wait();
		}
		// peek leaves the message at the head, so dequeue returns it again until remove() is
		// called.
		return messages.peek();
	}

	public synchronized boolean remove(Object message) {
		return messages.remove(message);
	}

	public synchronized int size() {
		return messages.size();
	}

	public synchronized Iterator<Message> iterator() {
		// A copy, so iterating is not disturbed by enqueue or remove on other threads.
		return new ArrayList<Message>(messages).iterator();
	}
}
