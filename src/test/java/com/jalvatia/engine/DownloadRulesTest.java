package com.jalvatia.engine;

import static com.jalvatia.ads.AdJobsTest.await;
import static com.jalvatia.ads.AdJobsTest.idle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.jalvatia.ads.AdJobsTest;
import com.jalvatia.v4.storage.DownloadDao;
import com.jalvatia.v4.u.ToastMessages;
import com.jalvatia.v4.util.FileUtils;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.cocos2dx.server.AdRoutes;
import org.cocos2dx.server.StandInServer;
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
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/**
 * The download service's rules against the stand-in APK host: a file is fetched in ranges and a
 * stopped download resumes where each range stopped; a failed download is dropped with a toast
 * or tried again; the client hands the service one request at a time.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadRulesTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private ServiceController<JalvaTiaService> service;
	private File dir;

	@Before
	public void setUp() throws Exception {
		AdJobsTest.resetSdk();
		StandInServer.start(80);
		AdRoutes.install();
		AdRoutes.reset();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The download service runs on Wi-Fi here, unlike in AdJobsTest's default network.
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// Must come before getDownloadDir, which is read from FileUtils' context.
		FileUtils.init(app);
		dir = new File(FileUtils.getDownloadDir());
	}

	@After
	public void tearDown() throws Exception {
		if (service != null) {
			service.destroy();
		}
		AdJobsTest.resetSdk();
	}

	@Test
	public void aStoppedDownloadResumesWhereEachOfItsRangesStopped() throws Exception {
		AdRoutes.apkSize = 3 * 512 * 1024 + 10; // three ranges of 524291, 524291 and 524292 bytes
		String url = AdRoutes.apkUrl("com.example.big");
		byte[] content = AdRoutes.apkContent("/apk/com.example.big.apk");
		// the game stopped when 1000 bytes of the first range and all of the third were written
		File apk = new File(dir, "com.example.big.apk");
		RandomAccessFile held = new RandomAccessFile(apk, "rw");
		held.write(content, 0, 1000);
		// 1048582 = 2 × 524291, the first byte of the third range.
		held.seek(1048582);
		held.write(content, 1048582, 524292);
		held.close();
		ContentValues row = new ContentValues();
		// Stored without the #pkg=… fragment, as the service keeps it.
		row.put("url", url.substring(0, url.indexOf('#')));
		row.put("file_name", apk.getName());
		row.put("adInfo", "adtype=1&pid=p7");
		row.put("download_status", DownloadState.downloading);
		row.put("total_size", content.length);
		row.put("pkg_name", "com.example.big");
		row.put("version", "1");
		row.put("failed_count", 0);
		// Bytes written per range: 1000 of the first, none of the second, all 524292 of the third.
		// The expected fetch is 1000-524290 and the whole second range, with the third skipped.
		row.put("ranges", "1000,0,524292");
		new DownloadDao().insert(row);

		service = Robolectric.buildService(JalvaTiaService.class).create();
		await(() -> new DownloadDao().queryPending().isEmpty()); // finished
		assertArrayEquals(content, Files.readAllBytes(apk.toPath()));
		List<String> asked = new ArrayList<String>();
		for (String range : new ArrayList<String>(AdRoutes.ranges)) {
			if (range.startsWith("/apk/com.example.big.apk ")) {
				asked.add(range);
			}
		}
		// Ranges may be requested in any order, so the list is sorted before comparing.
		Collections.sort(asked);
		assertEquals(Arrays.asList("/apk/com.example.big.apk bytes=1000-524290", "/apk/com.example.big.apk bytes=524291-1048581"), asked);
	}

	@Test
	public void aChunkedAnswerWithNoLengthIsDownloadedToo() throws Exception {
		AdRoutes.chunked = true;
		service = Robolectric.buildService(JalvaTiaService.class).create();
		service.get().downloadController.startDownload(AdRoutes.apkUrl("com.example.chunked"), "adtype=1", false);
		File apk = new File(dir, "com.example.chunked.apk");
		await(() -> apk.length() == AdRoutes.apkSize && new DownloadDao().queryPending().isEmpty());
		assertArrayEquals(AdRoutes.apkContent("/apk/com.example.chunked.apk"), Files.readAllBytes(apk.toPath()));
	}

	@Test
	public void aFailedDownloadIsDroppedWithAToastOrTriedAgainLater() throws Exception {
		service = Robolectric.buildService(JalvaTiaService.class).create();
		DownloadManager manager = service.get().downloadController;
		// Lets the service finish its start-up before downloads are queued.
		idle(100);

		// Zero free blocks: the request is dropped with DISK_FULL and not queued.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 0, 0);
		manager.startDownload(AdRoutes.apkUrl("com.example.full"), "adtype=1", false);
		await(() -> ToastMessages.DISK_FULL.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, manager.requestQueue.size());

		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
		manager.startDownload("http://service.adnetwork.example:9/apk/down.apk#pkg=com.example.down&dlappv=1", "adtype=1", false);
		await(() -> ToastMessages.NETWORK_ERROR.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, manager.requestQueue.size());

		// not on the server yet (2108): kept, and tried again 5 s later
		manager.startDownload("http://service.adnetwork.example/apk/com.example.later.apk#pkg=com.example.later&dlappv=1", "adtype=1", false);
		// A 2108 failure keeps the request queued with failed_count 1 and no current request.
		await(() -> manager.requestQueue.size() == 1 && manager.requestQueue.peek().getFailedCount() == 1);
		assertEquals(null, manager.currentRequest);
		// Called for its effect of serving this file; the returned address is not needed.
		AdRoutes.apkUrl("com.example.later");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		await(() -> new File(dir, "com.example.later.apk").length() == AdRoutes.apkSize);
	}

	@Test
	public void theClientSendsItsNextRequestOnlyOnceTheServiceAcknowledgedTheLast() throws Exception {
		final List<Message> received = Collections.synchronizedList(new ArrayList<Message>());
		Messenger fake = new Messenger(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// Copied because the looper recycles msg once handleMessage returns.
				received.add(Message.obtain(msg));
			}
		});
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
				new Intent("com.jalvatia.service").setPackage(app.getPackageName()),
				new ComponentName(app, JalvaTiaService.class), fake.getBinder());
		JalvaTiaClient client = JalvaTiaClient.getInstance(app, new Handler(Looper.getMainLooper()));
		client.initialize(this);
		client.requestAppList();
		client.submitReport("http://service.adnetwork.example/core/counter?tt=1", "CounterList");
		await(() -> received.size() == 1);
		idle(200);
		assertEquals(1, received.size());

		// the app list comes after the acknowledgement; it does not count as another
		reply(received.get(0), 3);
		reply(received.get(0), 100);
		await(() -> received.size() == 2);
		client.submitReport("http://service.adnetwork.example/core/counter?tt=2", "CounterList");
		idle(200);
		assertEquals(2, received.size());
		// Acknowledging the second request releases the third, so the what values received are 3,
		// 2, 2.
		reply(received.get(1), 2);
		await(() -> received.size() == 3);
		assertEquals(Arrays.asList(3, 2, 2), Arrays.asList(received.get(0).what, received.get(1).what, received.get(2).what));
	}

	private static void reply(Message request, int what) throws RemoteException {
		request.replyTo.send(Message.obtain(null, what));
	}
}
