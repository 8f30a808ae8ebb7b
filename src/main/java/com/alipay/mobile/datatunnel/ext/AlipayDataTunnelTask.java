package com.alipay.mobile.datatunnel.ext;

import java.io.Serializable;

/**
 * What to do with a resource once it is downloaded: whether and when to pop a message about it,
 * how often, and until when it may be installed. The server sends the first six fields; the pop
 * counters and times are kept on the device.
 */
public class AlipayDataTunnelTask implements Serializable {

	/**
	 * Fixed so that a task serialized earlier still reads back after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;

	public boolean needInstall;
	public boolean needPopMessage;
	/** first pop time, "yyyy-MM-dd HH:mm:ss" */
	public String whenPop;
	/** seconds between two pops */
	public int intervalPop;
	/**
	 * Upper bound for popTimes below.
	 */
	public int popMaxTimes;
	/** end of the install window, "yyyy-MM-dd HH:mm:ss" */
	public String whenInstall;
	public String businessText;
	/** package name of the app that received the task */
	public String owner;

	/**
	 * The fields below are device-side only: they start at zero for a new task, and popTimes
	 * counts the pops made so far against popMaxTimes.
	 */
	public int popTimes;
	public long lastPopTime;
	public long startPopTime;
	public long stopPopTime;

	public boolean isNeedInstall() {
		return needInstall;
	}

	public void setNeedInstall(boolean needInstall) {
		this.needInstall = needInstall;
	}

	public boolean isNeedPopMessage() {
		return needPopMessage;
	}

	public void setNeedPopMessage(boolean needPopMessage) {
		this.needPopMessage = needPopMessage;
	}

	public String getWhenPop() {
		return whenPop;
	}

	public void setWhenPop(String whenPop) {
		this.whenPop = whenPop;
	}

	public int getIntervalPop() {
		return intervalPop;
	}

	public void setIntervalPop(int intervalPop) {
		this.intervalPop = intervalPop;
	}

	public int getPopMaxTimes() {
		return popMaxTimes;
	}

	public void setPopMaxTimes(int popMaxTimes) {
		this.popMaxTimes = popMaxTimes;
	}

	public String getWhenInstall() {
		return whenInstall;
	}

	public void setWhenInstall(String whenInstall) {
		this.whenInstall = whenInstall;
	}

	public String getBusinessText() {
		return businessText;
	}

	public void setBusinessText(String businessText) {
		this.businessText = businessText;
	}
}
