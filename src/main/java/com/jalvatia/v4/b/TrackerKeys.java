package com.jalvatia.v4.b;

import com.cyledor.android.stats.CocoaData4SDK;

/**
 * Keys of g.setInfo: the targets of an app key, under the names the config SDK sends them.
 */
public class TrackerKeys {
	/**
	 * Taken from the SDK enum's names rather than written as literals, so they follow that enum.
	 */
	public static final String appIdentifier = CocoaData4SDK.TargetKeys.appIdentifier.name();
	public static final String appVersion = CocoaData4SDK.TargetKeys.appVersion.name();
	public static final String channel = CocoaData4SDK.TargetKeys.channel.name();
}
