package com.jalvatia.engine;

/**
 * Download priority: HIGH for a user's click, LOW for a pre-download (runs on Wi-Fi only).
 */
public enum Priority {
	/**
	 * QueuePolicy compares ordinals, so HIGH must stay declared after LOW.
	 */
	LOW, HIGH
}
