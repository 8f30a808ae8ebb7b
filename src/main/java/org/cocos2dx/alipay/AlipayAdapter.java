package org.cocos2dx.alipay;

/**
 * Alipay through the pay platform. NativeWrapper.isSupportedAlipay reports NetINIT, which stays
 * false until the Alipay channel has been set up.
 */
public class AlipayAdapter {
	public static boolean NetINIT = false;
}
