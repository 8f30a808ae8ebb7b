/*
 * Integer event codes from 22 to 28, each stored under a matching field name.
 */
package com.jalvatia.engine;

public class EventCode {
	public static int eventCode22 = 22;
	public static int eventCode23 = 23;
	public static int eventCode25 = 25;
	public static int eventCode26 = 26;
	public static int eventCode27 = 27;
	public static int eventCode28 = 28;
}
