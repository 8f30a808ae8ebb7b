package com.jalvatia.v4.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jalvatia.engine.PreDownloadData;
import com.jalvatia.v4.util.FileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The pre-download store: ads and their records are matched by the ad info the download manager
 * builds from them, and expired ads go.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadStoreTest {
	@Before
	public void setUp() {
		FileUtils.init(RuntimeEnvironment.getApplication());
	}

	@Test
	public void preDownloadRecordsFollowTheAdInfo() {
		PreDownloadStore store = new PreDownloadStore();
		String url = "http://apk.example/pre.apk#pkg=com.example.pre&dlappv=2&pred=1&adtype=7";
		long now = System.currentTimeMillis();
		store.save(new PreDownloadData(url, "pid=7&appv=1", 7, "com.example.pre", "Pre", "[]", 0, now + 60000));
		store.save(new PreDownloadData("http://apk.example/old.apk#pred=1", "", 7, "com.example.old", "Old", "[]", 0, now - 1000));

		assertEquals(2, store.getPreDownloadList().size());
		assertTrue(store.isPreDownloadValid(url + "&pid=7&appv=1"));
		assertFalse(store.isPreDownloadValid("http://apk.example/old.apk#pred=1&pid=7"));
		store.deleteExpired();
		assertEquals(1, store.getPreDownloadList().size());

		assertFalse(store.hasDownloadRecord(url));
		store.writeDownloadRecord(7, url);
		store.writeInstallRecord(url, "pid=7&appv=1");
		assertTrue(store.hasDownloadRecord(url));
		store.deleteRecords(url + "&pid=7&appv=1");
		assertFalse(store.hasDownloadRecord(url));
	}
}
