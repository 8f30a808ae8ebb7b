package com.jalvatia.hound.config;

/**
 * Build switches of the hound module.
 */
public class AppConstants {
	/** Marks uploaded records as test data ("test=1"). */
	public static final boolean IS_TEST_DATA = false;
}
