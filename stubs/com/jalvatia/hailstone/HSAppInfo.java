/*
 * STAND-IN for the Hailstone analytics (BI) SDK's app description, an outside SDK that cannot be
 * had. It holds the ids and channel that org.cocos2dx.stats.StatsAdapter gives it, for HSInstance.
 */
package com.jalvatia.hailstone;

import android.app.Activity;

public class HSAppInfo {
	public final String appId;
	public final String appKey;
	public final String channel;
	public final String option;

	public HSAppInfo(Activity activity, String appId, String appKey, String channel, String option) {
		this.appId = appId;
		this.appKey = appKey;
		this.channel = channel;
		this.option = option;
	}

	@Override
	public String toString() {
		return "appId=" + appId + " appKey=" + appKey + " channel=" + channel + " option=" + option;
	}
}
