package com.jalvatia.hound.monitor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

import com.jalvatia.ads.AdJobsTest;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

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
 * and reported, the installed app reported; a URL that fails does not stop the queue.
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
}
