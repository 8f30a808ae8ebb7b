package com.jalvatia.hound.monitor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;

import com.jalvatia.ads.AdJobsTest;
import com.jalvatia.hound.device.DeviceInfo;
import com.jalvatia.hound.device.DurationDao;
import com.jalvatia.hound.response.VersionInfo;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.cocos2dx.server.AdRoutes;
import org.cocos2dx.server.HoundRoutes;
import org.cocos2dx.server.StandInServer;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

/**
 * Hound as an app starts it: the daily check uploads the apps, its update is downloaded in sections
 * and reported, the installed app reported; a URL that fails does not stop the queue; its helpers
 * answer their failure values for a broken answer or store.
 */
@RunWith(RobolectricTestRunner.class)
public class HoundJobsTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private ServiceController<CheckUpdateService> check;

	@Before
	public void setUp() throws Exception {
		ReflectionHelpers.setStaticField(ScanConfig.class, "instance", null);
		ReflectionHelpers.setStaticField(DownloadDatabase.class, "instance", null);
		StandInServer.start(80);
		AdRoutes.install();
		AdRoutes.reset();
		HoundRoutes.install();
		HoundRoutes.reset();
		StandInServer.requests.clear();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(ArchiveMonitorUtil.getDownloadPath(), 100000, 50000, 50000);
	}

	@After
	public void tearDown() {
		if (check != null) {
			check.destroy();
		}
	}

	/** The events of the reports track.example received. */
	private static List<JSONObject> reports() throws Exception {
		List<JSONObject> events = new ArrayList<JSONObject>();
		for (StandInServer.Request request : new ArrayList<StandInServer.Request>(StandInServer.requests)) {
			if ((request.host + request.path).equals("track.example/updateslog/")) {
				JSONArray array = new JSONArray(new String(request.body, "UTF-8"));
				for (int i = 0; i < array.length(); i++) {
					events.add(array.getJSONObject(i));
				}
			}
		}
		return events;
	}

	private int statisticStatus(String packageName) {
		Cursor cursor = DownloadDatabase.getInstance(app).query("hound_statistic", new String[] { "status" },
				"packagename=?", new String[] { packageName }, null, null, null);
		int status = cursor.moveToNext() ? cursor.getInt(0) : -1;
		cursor.close();
		return status;
	}

	@Test
	public void theDailyUpdateIsDownloadedReportedAndItsInstallReported() throws Exception {
		String pkg = "com.example.hound.update";
		String url = AdRoutes.apkUrl(pkg).split("#")[0];
		File apk = new File(ArchiveMonitorUtil.getDownloadPath(), pkg + ".apk");
		shadowOf(app.getPackageManager()).setPackageArchiveInfo(apk.getAbsolutePath(), AdJobsTest.info(pkg));
		HoundRoutes.updates.put("YOUR_PUBLISHER_ID", url);
		HoundRoutes.upload.add("YOUR_PUBLISHER_ID");

		check = Robolectric.buildService(CheckUpdateService.class).create().startCommand(0, 1);
		AdJobsTest.await(() -> shadowOf(app).peekNextStartedService() != null);
		Intent download = shadowOf(app).getNextStartedService();
		assertEquals(ArchiveMonitorUtil.DOWNLOAD_ACTION, download.getAction());
		assertNotNull(app.getPackageManager().resolveService(download, 0)); // declared
		assertNotNull(ScanConfig.getInstance(app).getString("applist_md5", null)); // the apps' upload taken
		Robolectric.buildService(ArchiveMonitorDownloadService.class, download).create().startCommand(0, 1);
		AdJobsTest.await(() -> statisticStatus(pkg) == DownloadFeedbackReporter.STATUS_UPLOAD_DOWNLOADED);
		assertArrayEquals(AdRoutes.apkContent("/apk/" + pkg + ".apk"), Files.readAllBytes(apk.toPath()));
		assertEquals(url, reports().get(0).getString("url"));
		assertEquals(DownloadFeedbackReporter.EVENT_DOWNLOAD_FINISHED, reports().get(0).getInt("event"));

		shadowOf(app.getPackageManager()).installPackage(AdJobsTest.info(pkg));
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg)));
		AdJobsTest.await(() -> !apk.exists());
		assertEquals(-1, statisticStatus(pkg)); // its report taken, the record goes
		JSONObject installed = reports().get(1);
		assertEquals(pkg, installed.getString("packagename"));
		assertEquals(DownloadFeedbackReporter.EVENT_INSTALL_FINISHED, installed.getInt("event"));
		assertEquals(url, installed.getString("url"));
	}

	@Test
	public void aUrlThatFailsEndsItsDownloadAndTheNextOneGoes() throws Exception {
		String pkg = "com.example.hound.next";
		String good = AdRoutes.apkUrl(pkg).split("#")[0];
		Intent missing = new Intent(ArchiveMonitorUtil.DOWNLOAD_ACTION).putExtra("url", "http://service.adnetwork.example/apk/missing.apk");
		ServiceController<ArchiveMonitorDownloadService> service = Robolectric
				.buildService(ArchiveMonitorDownloadService.class, missing).create().startCommand(0, 1);
		service.withIntent(new Intent(ArchiveMonitorUtil.DOWNLOAD_ACTION).putExtra("url", good)).startCommand(0, 2);
		File apk = new File(ArchiveMonitorUtil.getDownloadPath(), pkg + ".apk");
		AdJobsTest.await(() -> service.get().queue.isEmpty());
		assertArrayEquals(AdRoutes.apkContent("/apk/" + pkg + ".apk"), Files.readAllBytes(apk.toPath()));
	}

	private static ServiceController<ArchiveMonitorDownloadService> download(String url) {
		Intent intent = new Intent(ArchiveMonitorUtil.DOWNLOAD_ACTION).putExtra("url", url);
		return Robolectric.buildService(ArchiveMonitorDownloadService.class, intent).create().startCommand(0, 1);
	}

	@Test
	public void anArchiveArrivesWholeWhenItsHostIgnoresTheRangeRefusesASectionOnceOrBreaksItOff() throws Exception {
		for (String fault : new String[] { "whole", "busy", "cut" }) {
			HoundRoutes.archiveFault = fault;
			String pkg = "com.example.hound." + fault;
			ServiceController<ArchiveMonitorDownloadService> service = download(HoundRoutes.archiveUrl(pkg));
			AdJobsTest.await(() -> service.get().queue.isEmpty());
			File apk = new File(ArchiveMonitorUtil.getDownloadPath(), pkg + ".apk");
			assertArrayEquals(fault, AdRoutes.apkContent("/apk/" + pkg + ".apk"), Files.readAllBytes(apk.toPath()));
		}
	}

	@Test
	public void anArchiveWhoseFileCannotBeOpenedFailsItsDownload() throws Exception {
		String pkg = "com.example.hound.unopened";
		String url = HoundRoutes.archiveUrl(pkg);
		assertTrue(new File(ArchiveMonitorUtil.getDownloadPath(), pkg + ".apk").mkdir()); // no file opens there
		ContentValues begun = new ContentValues(); // its first section, begun by an earlier run
		begun.put("url", url);
		begun.put("sid", 0);
		begun.put("downloaded", 100);
		DownloadDatabase.getInstance(app).insert("hound_subConfig", null, begun);
		ServiceController<ArchiveMonitorDownloadService> service = download(url);
		AdJobsTest.await(() -> service.get().queue.isEmpty());
		assertEquals(0, reports().size());
	}

	@Test
	public void aBrokenOffOrMissingAnswerIsDropped() throws Exception {
		byte[] zlib = ArchiveMonitorUtil.genZlib("com.example.a,com.example.b".getBytes("UTF-8"));
		FutureTask<byte[]> unzip = new FutureTask<byte[]>(
				() -> ArchiveMonitorUtil.unZlib(new ByteArrayInputStream(Arrays.copyOf(zlib, zlib.length / 2))));
		Thread thread = new Thread(unzip);
		thread.setDaemon(true);
		thread.start();
		assertNull(unzip.get(5, TimeUnit.SECONDS));
		VersionInfo version = new VersionInfo();
		version.parse(null);
		assertEquals("0", version.getState());
	}

	@Test
	public void theDurationStoreAnswersItsFailureValuesWhenItsDatabaseCannotOpen() {
		ReflectionHelpers.setStaticField(DurationDao.class, "instance", null);
		assertTrue(app.getDatabasePath("durationDB").mkdirs()); // no database opens there
		DurationDao dao = DurationDao.getInstance(app);
		assertEquals(-1, dao.insertDurationTb(1, 2, 1, 1));
		assertFalse(dao.updateDurationTb(1, 3, 2));
		assertNull(dao.queryDurationTb());
	}

	@Test
	public void theLastLocationReadsAsTwoNumbersInACommaDecimalLocale() {
		Locale locale = Locale.getDefault();
		Locale.setDefault(Locale.GERMANY);
		try {
			shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
			Location fix = new Location(LocationManager.GPS_PROVIDER);
			fix.setLongitude(116.4);
			fix.setLatitude(39.9);
			LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
			shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
			ReflectionHelpers.setStaticField(DeviceInfo.class, "instance", null);
			DeviceInfo.init(app);
			assertEquals("116.400,39.900", DeviceInfo.getInstance().getGPS());
		} finally {
			Locale.setDefault(locale);
		}
	}
}
