package com.alipay.mobile.datatunnel.ext;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;

import com.alipay.mobile.datatunnel.ext.download.DownloadMgr;
import com.alipay.mobile.datatunnel.ext.download.DownloadTask;
import com.alipay.mobile.datatunnel.ext.res.ResMeta;
import com.alipay.mobile.datatunnel.ext.res.ResMeta.NetworkType;
import com.alipay.mobile.datatunnel.ext.res.ResMeta.State;
import com.alipay.mobile.datatunnel.ext.res.ResMeta.Storage;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import org.cocos2dx.server.StandInServer;
import org.cocos2dx.server.StandInServer.Request;
import org.cocos2dx.server.StatsTunnelRoutes;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The data tunnel started by its facade against the stand-in gateway and resource host
 * (mobilegw.example). The test plays the system: it binds the facade to the service and hands the
 * service the intents sent to it.
 */
@RunWith(RobolectricTestRunner.class)
public class DataTunnelTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private ServiceController<AlipayDataTunnelService> service;

	@Before
	public void setUp() throws Exception {
		// Set first, before the routes, the server and the service come up.
		System.setProperty("datatunnel.gateway", "http://mobilegw.example/mgw.htm");
		// The routes are static and shared by every test, so they are reset for each one.
		StatsTunnelRoutes.install();
		StatsTunnelRoutes.reset();
		// Port 80 because the gateway URL gives no port.
		StandInServer.start(80);
		// Downloads land on external storage, so it must look mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Wi-Fi by default; the Wi-Fi-only test switches to mobile itself.
		network(ConnectivityManager.TYPE_WIFI);
		// create() runs onCreate only; the tests deliver start commands themselves.
		service = Robolectric.buildService(AlipayDataTunnelService.class).create();
		// Robolectric does not bind services on its own; this gives bindService the service's
		// binder.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AlipayDataTunnelService.class),
				service.get().onBind(new Intent()));
	}

	@After
	public void tearDown() {
		// Each test gets a fresh service; the static routes are reset in setUp.
		service.destroy();
	}

	@Test
	public void aTaskFetchesItsResourceIntoItsFolderAndReportsIt() throws Exception {
		// offer returns the uuid of the resource the routes will hand out.
		String uuid = StatsTunnelRoutes.offer("game", "com.example.partner", "ALL");
		AlipayDataTunnelFacade.startTask(app, params("game"));
		// a late report of the same resource from an earlier test may come first: wait for this download too
		await(() -> StatsTunnelRoutes.reports.contains(uuid + " Terminated") && service.get().mDataTunnel.getMeta(uuid) != null
				&& service.get().mDataTunnel.getMeta(uuid).getState() == State.DOWNLOADED);

		// The file is named after the package, with .apk.
		File file = new File(Environment.getExternalStorageDirectory(), "ExtDataTunnel/res/com.example.partner.apk");
		// The stored bytes must match what the route served for that uuid.
		assertArrayEquals(StatsTunnelRoutes.content(uuid), Files.readAllBytes(file.toPath()));
		assertEquals(State.DOWNLOADED, service.get().mDataTunnel.getMeta(uuid).getState());
	}

	@Test
	public void aWifiOnlyDownloadWaitsUntilTheNetworkChangesToWifi() throws Exception {
		// Mobile data, so the WIFI-only offer must not download yet.
		network(ConnectivityManager.TYPE_MOBILE);
		String uuid = StatsTunnelRoutes.offer("game", "com.example.big", "WIFI");
		AlipayDataTunnelFacade.startTask(app, params("game"));
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		await(() -> shadowOf(alarms).peekNextScheduledAlarm() != null); // the task's start is over
		assertEquals(State.NEW, service.get().mDataTunnel.getMeta(uuid).getState());

		network(ConnectivityManager.TYPE_WIFI);
		// Robolectric delivers the broadcast only when the main looper idles.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		// Robolectric only records started services. The last intent recorded is the tunnel's
		// answer to the change.
		List<Intent> started = shadowOf(app).getAllStartedServices();
		Intent sent = started.get(started.size() - 1);
		// 0 is the default, so an intent without an action type fails here.
		assertEquals(AlipayDataTunnelService.ACTION_NETWORK, sent.getIntExtra(AlipayDataTunnelService.KEY_ACTION_TYPE, 0));
		// Delivered by hand, as the system would.
		service.withIntent(sent).startCommand(0, 2);
		await(() -> StatsTunnelRoutes.reports.contains(uuid + " Terminated"));
	}

	@Test
	public void aNetworkChangeLeavesARunningDownloadAlone() throws Exception {
		String uuid = StatsTunnelRoutes.offer("game", "com.example.held", "ALL");
		// The resource route waits on this latch and holds the download open until it counts down.
		StatsTunnelRoutes.resourcesHeld = new CountDownLatch(1);
		AlipayDataTunnelFacade.startTask(app, params("game"));
		await(() -> resourceRequests(uuid) == 1); // the download is running
		// A network change while the download runs must not start a second transfer.
		Intent changed = new Intent(AlipayDataTunnelService.ALIPAY_DATATUNNEL_ACTION);
		service.withIntent(changed.putExtra(AlipayDataTunnelService.KEY_ACTION_TYPE, AlipayDataTunnelService.ACTION_NETWORK))
				.startCommand(0, 2);
		Thread.sleep(200); // time for a second transfer to ask
		// Releases the held response so the download can finish.
		StatsTunnelRoutes.resourcesHeld.countDown();
		await(() -> StatsTunnelRoutes.reports.contains(uuid + " Terminated"));
		// Still one request: the running download was not restarted.
		assertEquals(1, resourceRequests(uuid));
	}

	@Test
	public void aNetworkChangePassesOverATaskWhoseMetaIsGone() {
		// A manager of its own, holding a task whose uuid has no meta in the tunnel.
		DownloadMgr downloads = new DownloadMgr(service.get().mDataTunnel);
		DownloadTask task = new DownloadTask();
		task.setUuid("gone");
		downloads.getDownloadList().put("gone", task);
		// Neither call may throw for the missing meta.
		downloads.checkNetwork();
		downloads.startAllDownload();
		assertTrue(downloads.getDownloadList().containsKey("gone"));
	}

	@Test
	public void aFailedDownloadIsMarkedNewAndRetriedAtTheNextStart() throws Exception {
		String uuid = StatsTunnelRoutes.offer("game", "com.example.partner", "ALL");
		// The resource route now fails, so the download fails.
		StatsTunnelRoutes.resourcesUp = false;
		AlipayDataTunnelFacade.startTask(app, params("game"));
		await(() -> StatsTunnelRoutes.reports.contains(uuid + " Failed"));
		// A failed download goes back to NEW, which lets the next start retry it.
		assertEquals(State.NEW, service.get().mDataTunnel.getMeta(uuid).getState());

		StatsTunnelRoutes.resourcesUp = true;
		AlipayDataTunnelFacade.startTask(app, params("game"));
		await(() -> StatsTunnelRoutes.reports.contains(uuid + " Terminated"));
	}

	@Test
	public void eachResourceNotificationInstallsItsOwnResource() throws Exception {
		// The method is private, so it is reached by reflection.
		Method notify = AlipayDataTunnel.class.getDeclaredMethod("sendResMetaNotification", ResMeta.class);
		notify.setAccessible(true);
		// Two notifications in a row; each one's intent must carry its own uuid, not the last
		// one's.
		for (String uuid : new String[] { "first", "second" }) {
			ResMeta meta = new ResMeta(service.get().mDataTunnel);
			meta.setUuid(uuid);
			meta.setLastTask(new AlipayDataTunnelTask());
			meta.getLastTask().businessText = uuid + " is ready to install";
			notify.invoke(service.get().mDataTunnel, meta);
		}
		List<String> installs = new ArrayList<String>();
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		for (Notification notification : shadowOf(notifications).getAllNotifications()) {
			installs.add(shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("uuid"));
		}
		// Sorted because the order of the notifications is not asserted.
		Collections.sort(installs);
		assertEquals(Arrays.asList("first", "second"), installs);
	}

	@Test
	public void anUnknownResourceHasNoMeta() {
		assertNull(service.get().mDataTunnel.getResourceMeta("app", "com.example.unknown"));
	}

	@Test
	public void aMissingPackageFileHasNoIcon() {
		ResMeta meta = new ResMeta(service.get().mDataTunnel);
		meta.setLastLocalStorage(Storage.INTERNAL);
		meta.setLastLocalPath("missing.apk");
		// getApkIcon gives 0 when the package file is missing.
		assertEquals(0, AlipayDataTunnelUtil.getApkIcon(app, meta));
	}

	@Test
	public void aResMetaSurvivesAParcel() {
		// Parceling needs no tunnel.
		ResMeta meta = new ResMeta(null);
		meta.setUuid("u1");
		meta.setLocalStorage(Storage.INTERNAL);
		meta.setNetworkType(NetworkType.ALL);
		meta.setLastLocalStorage(Storage.EXTERNAL);
		meta.setLastNetworkType(NetworkType.WIFI);
		AlipayDataTunnelTask task = new AlipayDataTunnelTask();
		task.businessText = "ready";
		task.popTimes = 2;
		meta.setLastTask(task);
		meta.setLastParams(params("game"));
		Parcel parcel = Parcel.obtain();
		meta.writeToParcel(parcel, 0);
		// Rewinds the parcel so the copy reads from the start.
		parcel.setDataPosition(0);

		ResMeta copy = ResMeta.CREATOR.createFromParcel(parcel);
		// The task was never set, so it reads back null; only the last task is set and checked.
		assertNull(copy.getTask());
		assertEquals("ready", copy.getLastTask().businessText);
		assertEquals(2, copy.getLastTask().popTimes);
		assertEquals("game", copy.getLastParams().getString("APP_ID"));
		assertEquals(NetworkType.WIFI, copy.getLastNetworkType());
	}

	private static Bundle params(String appId) {
		Bundle params = new Bundle();
		params.putString("APP_ID", appId);
		params.putString("APP_PACKAGE", "org.cocos2dx.FishingJoy2");
		return params;
	}

	private void network(int type) {
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A connected network of the given type, reported as available.
		shadowOf(connectivity).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
	}

	private static int resourceRequests(String uuid) {
		int count = 0;
		// The server's threads fill requests, so it is read under its lock.
		synchronized (StandInServer.requests) {
			for (Request request : StandInServer.requests) {
				// Counts only /res.htm requests whose whole query is this uuid.
				count += request.path.equals("/res.htm") && ("uuid=" + uuid).equals(request.query) ? 1 : 0;
			}
		}
		return count;
	}

	private static void await(Callable<Boolean> done) throws Exception {
		// Polls every 20 ms for up to 10 s, then fails with "timed out".
		for (long end = System.currentTimeMillis() + 10000; !done.call(); Thread.sleep(20)) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			// Idling the main looper runs the main-thread work the condition waits for.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
