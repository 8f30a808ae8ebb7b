/*
 * Forwards analytics calls to FlurryAgent. Each call is logged first and passed on only while the
 * native side reports Flurry as enabled. That flag is queried afresh on every call, so it can
 * change at run time.
 */
package org.cocos2dx.lib;

import android.content.Context;

import com.flurry.android.FlurryAgent;

import java.util.Hashtable;

public class FlurryWrapper {
	private static void log(String message) {
		PlatformWrapper.LogD("FlurryAPIWrapper", message);
	}


	public static boolean enabled() {
		boolean ret = NativeWrapper.nativeFlurryEnabled(); 
		if (!ret) {
			log("nativeEnabled return false!");
		}
		return ret;
	}

	public static void logEvent(String eventId) {
		log("logEvent(" + eventId + ")");
		if (enabled()) {
			// The event-only form passes a null parameter map.
			FlurryAgent.logEvent(eventId, null);
		}
	}

	public static void logEvent(String eventId, Hashtable parameters) {
		// parameters.toString() runs before the enabled check, so a null map throws even when
		// Flurry is off.
		log("logEvent(" + eventId + "," + parameters.toString() + ")");
		if (enabled()) {
			FlurryAgent.logEvent(eventId, parameters);
		}
	}

	public static void onEndSession(Context context) {
		log("onEndSession");
		if (enabled()) {
			FlurryAgent.onEndSession(context);
		}
	}

	public static void onStartSession(Context context, String apiKey) {
		log("onStartSession");
		if (enabled()) {
			FlurryAgent.onStartSession(context, apiKey);
		}
	}
}
