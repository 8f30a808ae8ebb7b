/*
 * STAND-IN for the Flurry analytics SDK (com.flurry.android.FlurryAgent). Nothing is sent: the
 * sessions and events are recorded, in order, in `events` (and logged) so that a run can print
 * them and a test can read them.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class FlurryAgent {
	/** "onStartSession(apiKey)", "eventId {params}" and "onEndSession()", in order. */
	public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());

	private FlurryAgent() {
	}

	public static void onStartSession(Context context, String apiKey) {
		record("onStartSession(" + apiKey + ")");
	}

	public static void onEndSession(Context context) {
		record("onEndSession()");
	}

	public static void logEvent(String eventId, Map<String, String> parameters) {
		record(parameters == null ? eventId : eventId + " " + parameters);
	}

	private static void record(String entry) {
		Log.d("FlurryAgent", entry);
		events.add(entry);
	}
}
