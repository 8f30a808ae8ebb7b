package com.jalvatia.listener;

/**
 * Receives the result that a page request hands back.
 */
public interface ResultCallback {
	void onResult(String result);
}
