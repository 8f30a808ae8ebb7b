package com.ck.android.app;

/**
 * The phone-card (SZF) merchant's key and id. They are not built in: GetOrderIdTask fills them
 * from the reply to an order of that channel, so they stay empty until one is placed.
 */
public class App_Config
{
	/**
	 * Each phone-card order sets these again, so BriroLixActivity reads whatever the last reply
	 * left.
	 */
	public static String BRIROLIX_PRIVATE = "";
	public static String SHENZHOUFUMERID = "";
}
