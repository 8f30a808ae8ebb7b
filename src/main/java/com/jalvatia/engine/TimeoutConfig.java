/*
 * Two integer timeout values, 3000 and 5000.
 */
package com.jalvatia.engine;

public class TimeoutConfig {

	public static int shortTimeout = 3000;
	public static int longTimeout = 5000;
}
