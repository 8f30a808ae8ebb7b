package com.jalvatia.v4.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;

import com.jalvatia.engine.DownloadData;
import com.jalvatia.engine.PreDownloadData;
import com.jalvatia.v4.util.FileUtils;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The download stores: an unfinished download comes back for resuming and, once finished, is
 * listed by package for the page's "downloaded" check; pre-download ads and their records are
 * matched by the ad info the download manager builds from them.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadStoreTest {
	@Before
	public void setUp() {
		FileUtils.init(RuntimeEnvironment.getApplication());
	}

	@Test
	public void finishedDownloadMovesToThePackageList() {
		DownloadDao downloads = new DownloadDao();
		ContentValues values = new ContentValues();
		values.put("url", "http://apk.example/game.apk");
		values.put("file_name", "game.apk");
		values.put("adInfo", "adtype=1&pid=7");
		values.put("download_status", 2);
		values.put("total_size", 1000);
		values.put("failed_count", 1);
		downloads.insert(values);

		List<DownloadData> pending = downloads.queryPending();
		assertEquals(1, pending.size());
		assertEquals("adtype=1&pid=7", pending.get(0).adInfo);
		assertEquals(1000, pending.get(0).total_size);
		assertEquals(1, pending.get(0).failed_count);

		PackageDownloadDao packages = new PackageDownloadDao();
		assertNull(packages.queryByPackageName("com.example.game"));
		downloads.updateDownloadInfo("http://apk.example/game.apk", "com.example.game");
		assertTrue(downloads.queryPending().isEmpty());
		assertEquals("game.apk", packages.queryByPackageName("com.example.game"));

		packages.insert("com.example.game", "adtype=4&pid=7");
		Cursor c = packages.queryDownloads();
		try {
			assertTrue(c.moveToFirst());
			assertEquals("game.apk", c.getString(c.getColumnIndexOrThrow("fileName")));
			assertEquals("adtype=4&pid=7", c.getString(c.getColumnIndexOrThrow("adInfo")));
			assertEquals(1, c.getCount());
		} finally {
			c.close();
		}
	}

	@Test
	public void preDownloadRecordsFollowTheAdInfo() {
		FileHelper store = new FileHelper();
		String url = "http://apk.example/pre.apk#pkg=com.example.pre&dlappv=2&pred=1&adtype=7";
		long now = System.currentTimeMillis();
		store.save(new PreDownloadData(url, "pid=7&appv=1", 7, "com.example.pre", "Pre", "[]", 0, now + 60000));
		store.save(new PreDownloadData("http://apk.example/old.apk#pred=1", "", 7, "com.example.old", "Old", "[]", 0, now - 1000));

		assertEquals(2, store.getPreDownloadList().size());
		assertTrue(store.isPreDownloadValid(url + "&pid=7&appv=1"));
		assertFalse(store.isPreDownloadValid("http://apk.example/old.apk#pred=1&pid=7"));
		store.deleteExpired();
		assertEquals(1, store.getPreDownloadList().size());

		assertFalse(store.checkFile(url));
		store.writeDownloadRecord(7, url);
		store.writeInstallRecord(url, "pid=7&appv=1");
		assertTrue(store.checkFile(url));
		store.deleteFile(url + "&pid=7&appv=1");
		assertFalse(store.checkFile(url));
	}
}
