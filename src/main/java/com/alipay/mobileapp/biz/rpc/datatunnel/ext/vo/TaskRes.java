package com.alipay.mobileapp.biz.rpc.datatunnel.ext.vo;

/**
 * A resource's task as the gateway sends it. whenPop holds the first pop time and the install
 * window together, "yyyy-MM-dd HH:mm:ss|yyyy-MM-dd-HH:mm:ss", which ResMgr splits; intervalPop is
 * in seconds.
 */
public class TaskRes {

	public boolean needInstall;
	public boolean needPopMessage;
	public String whenPop;
	/**
	 * For example, 3600 allows at most one pop per hour.
	 */
	public int intervalPop;
	/**
	 * Caps AlipayDataTunnelTask.popTimes.
	 */
	public int popMaxTimes;
	public String businessText;
}
