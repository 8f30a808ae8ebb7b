package com.cyledor.android.stats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;

import com.jalvatia.v4.b.TrackerKeys;
import com.jalvatia.v4.b.g;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.apache.http.NoHttpResponseException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HttpContext;
import org.cocos2dx.server.StandInServer;
import org.cocos2dx.server.StatsTunnelRoutes;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Config sync and event statistics against the stand-in stats.example, started as the ad SDK starts them. */
@RunWith(RobolectricTestRunner.class)
public class CocoaDataTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		StatsTunnelRoutes.install();
		// The routes are installed and reset before the server starts.
		StatsTunnelRoutes.reset();
		StandInServer.start(80);
		// the SDK's singletons outlive a test: each test starts it afresh
		set(ConfigSyncManager.class, "instance", null);
		set(ConfigSyncManager.class, "startupChecks", 0);
		set(ConfigStore.class, "instance", null);
		// appId is static as well and would keep the last test's app.
		CocoaData.appId = null;
	}

	@Test
	public void theAdSdkStartSyncsTheConfigAndTellsEveryListener() throws Exception {
		StatsTunnelRoutes.setConfig("syncApp", "adconfig.ad_switch", "0");
		// as BaseAdView.initAnalytics starts it, and AddAdViewRunnable and MoreGameInitTask listen
		g.init(context, "syncApp");
		g.setInfo("syncApp", TrackerKeys.appIdentifier, "com.jalvatia.ads");
		g.setInfo("syncApp", TrackerKeys.channel, "pub7");
		final int[] told = new int[2];
		CocoaData.addConfigListener(() -> told[0]++);
		CocoaData.addConfigListener(() -> told[1]++);
		// Before any sync, the default given is returned.
		assertTrue(CocoaData.getBoolean("adconfig.ad_switch", true));

		// Moves the main looper's clock on two seconds so work that init posted with a delay runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		await(() -> told[0] == 1 && told[1] == 1);

		assertFalse(CocoaData.getBoolean("adconfig.ad_switch", true));
		// The channel given with setInfo is sent under targetGroup[channel].
		Map<String, String> query = StatsTunnelRoutes.form(bodies("/target/query", "syncApp").get(0));
		assertEquals("syncApp", query.get("appId"));
		assertEquals("com.jalvatia.ads", query.get("appIdentifier"));
		assertEquals("pub7", query.get("targetGroup[channel]"));
	}

	@Test
	public void aSyncWithinAMinuteOfTheLastIsSkipped() throws Exception {
		ConfigSyncManager manager = ConfigSyncManager.getInstance(context);
		manager.addListener("coolApp", () -> {});
		for (int i = 0; i < 3; i++) {
			manager.syncApp("coolApp"); // the startup checks always sync
		}
		// The startup syncs recorded a sync_time within the last 10 s.
		long synced = manager.prefs().getLong("sync_time", 0);
		assertTrue(System.currentTimeMillis() - synced < 10000);
		// This fourth call comes within a minute of the last sync and sends nothing.
		manager.syncApp("coolApp");
		// Moving sync_time back 61 s puts it past the minute, so the next call syncs. That makes 3
		// + 1 = 4 queries.
		manager.prefs().edit().putLong("sync_time", synced - 61000).commit();
		manager.syncApp("coolApp");

		await(() -> bodies("/target/query", "coolApp").size() >= 4);
		// Gives a stray fifth query time to arrive before the exact count is checked.
		Thread.sleep(200);
		assertEquals(4, bodies("/target/query", "coolApp").size());
	}

	@Test
	public void eventsAreKeptWhileTheServerIsDownAndPostedWithTheNextSession() throws Exception {
		SharedPreferences prefs = context.getSharedPreferences("cocoa_data_statistics", Context.MODE_PRIVATE);
		StatsTunnelRoutes.statisticsUp = false;
		g.init(context, "statsApp");
		EventStatistics.trackEvent("statsApp", context, "level_up");
		// With reports failing, two attempts are made and level_up stays in the stored history.
		await(() -> bodies("/statistics/report", "statsApp").size() == 2 && prefs.getString("statsApp_history", "").contains("level_up"));

		StatsTunnelRoutes.statisticsUp = true;
		g.init(context, "statsApp");
		await(() -> !prefs.contains("statsApp_history"));
		JSONObject sent = new JSONObject(bodies("/statistics/report", "statsApp").get(2));
		assertEquals("statsApp", sent.getString("appId"));
		JSONArray history = sent.getJSONArray("history");
		// The history sent with the new session holds three events: level_up at index 1 and the
		// new cocoa_start last.
		assertEquals(3, history.length());
		assertEquals("level_up", history.getJSONObject(1).getString("eventId"));
		assertEquals("cocoa_start", history.getJSONObject(2).getString("eventId"));
	}

	@Test
	public void anEventStoredWhileTheHistoryIsPostedIsKept() throws Exception {
		SharedPreferences prefs = context.getSharedPreferences("cocoa_data_statistics", Context.MODE_PRIVATE);
		prefs.edit().putString("viewApp_history", "[{\"eventId\":\"level_up\",\"timestamp\":1}]").commit();
		EventStatistics.startSession("viewApp", context);
		// the view ends before the history's answer comes back
		EventStatistics.beginView("viewApp", "shop");
		EventStatistics.endView("viewApp", "shop");
		// The seeded level_up leaves the history once its post is answered.
		await(() -> !prefs.getString("viewApp_history", "").contains("level_up"));
		JSONArray history = new JSONArray(prefs.getString("viewApp_history", "[]"));
		// Only the entries that were posted are removed. The view event stored during the post
		// stays.
		assertEquals(1, history.length());
		assertEquals("cocoa_view", history.getJSONObject(0).getString("eventId"));
	}

	@Test
	public void theRetryHandlerKeepsItsCountAndInterval() {
		HttpRetryHandler handler = new HttpRetryHandler(2, 700);
		HttpContext http = new BasicHttpContext();
		http.setAttribute(ExecutionContext.HTTP_REQUEST, new HttpGet("http://stats.example/"));
		IOException dropped = new NoHttpResponseException("dropped");
		long start = SystemClock.uptimeMillis();
		// Execution 2 is within the count of 2, so it is retried after a 700 ms sleep. The elapsed
		// time is exactly 700 because Robolectric's SystemClock only moves when slept on.
		assertTrue(handler.retryRequest(dropped, 2, http));
		assertEquals(700, SystemClock.uptimeMillis() - start);
		// Execution 3 is past the count of 2.
		assertFalse(handler.retryRequest(dropped, 3, http));
		// a POST is never sent twice
		http.setAttribute(ExecutionContext.HTTP_REQUEST, new HttpPost("http://stats.example/"));
		assertFalse(handler.retryRequest(dropped, 1, http));
	}

	// the bodies posted to stats.example's path that name the app
	private static List<String> bodies(String path, String appId) {
		List<String> bodies = new ArrayList<String>();
		// The loop works on a copy, so requests the server records meanwhile do not disturb it.
		for (StandInServer.Request request : new ArrayList<StandInServer.Request>(StandInServer.requests)) {
			String body = new String(request.body, StandardCharsets.UTF_8);
			// The app id is matched as a substring of the body.
			if (request.host.equals("stats.example") && request.path.equals(path) && body.contains(appId)) {
				bodies.add(body);
			}
		}
		return bodies;
	}

	/**
	 * Fails with "timed out" after 10 s. Each round idles the main looper so posted work can run.
	 */
	private static void await(Callable<Boolean> done) throws Exception {
		for (long end = System.currentTimeMillis() + 10000; !done.call(); Thread.sleep(20)) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static void set(Class<?> owner, String name, Object value) throws Exception {
		Field field = owner.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}
}
