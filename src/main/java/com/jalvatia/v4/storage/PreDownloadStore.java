package com.jalvatia.v4.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalvatia.engine.PreDownloadData;

import java.util.ArrayList;
import java.util.List;

/**
 * The pre-download store: the ads of the server's pre-download list, and per pre-downloaded file
 * the records of its download being shown (kind 1) and of its install (kind 2). An ad info
 * belongs to an ad when it starts with the ad's url (the download manager adds tracking
 * parameters after it).
 */
public class PreDownloadStore {
	private static final int KIND_DOWNLOAD = 1;
	private static final int KIND_INSTALL = 2;

	public void save(PreDownloadData data) {
		SQLiteDatabase db = DownloadDbHelper.getDatabase();
		// One row per url: an earlier entry is replaced and moves to the end of the _id order.
		db.delete("predownload", "url=?", new String[] { String.valueOf(data.url) });
		ContentValues values = new ContentValues();
		values.put("url", data.url);
		values.put("query", data.query);
		values.put("adtype", data.adType);
		values.put("pkg", data.getPackageName());
		values.put("name", data.getName());
		values.put("images", data.getImagesJson());
		values.put("start_time", data.getStartTime());
		values.put("end_time", data.getEndTime());
		db.insert("predownload", null, values);
	}

	public List<PreDownloadData> getPreDownloadList() {
		List<PreDownloadData> list = new ArrayList<PreDownloadData>();
		Cursor c = DownloadDbHelper.getDatabase().query("predownload",
				new String[] { "url", "query", "adtype", "pkg", "name", "images", "start_time", "end_time" }, null, null,
				null, null, "_id");
		try {
			while (c.moveToNext()) {
				// Indexes follow the order of the projection above.
				list.add(new PreDownloadData(c.getString(0), c.getString(1), c.getInt(2), c.getString(3), c.getString(4),
						c.getString(5), c.getLong(6), c.getLong(7)));
			}
		} finally {
			c.close();
		}
		return list;
	}

	public void deleteExpired() {
		// end_time 0 means no end and is never deleted here; times are epoch milliseconds.
		DownloadDbHelper.getDatabase().delete("predownload", "end_time>0 AND end_time<?",
				new String[] { String.valueOf(System.currentTimeMillis()) });
	}

	/** Whether adInfo belongs to a listed ad that has not expired. */
	public boolean isPreDownloadValid(String adInfo) {
		for (PreDownloadData data : getPreDownloadList()) {
			// Any listed url that is a prefix of adInfo counts; the first unexpired one decides.
			if (belongsTo(data.url, adInfo) && !data.isExpired()) {
				return true;
			}
		}
		return false;
	}

	private static boolean belongsTo(String key, String adInfo) {
		// Null on either side never matches.
		return key != null && adInfo != null && adInfo.startsWith(key);
	}

	/** Whether the download of this pre-downloaded file has been shown to the user already. */
	public boolean hasDownloadRecord(String adInfo) {
		// Exact match on the stored ad info, unlike deleteRecords, which matches by prefix.
		Cursor c = DownloadDbHelper.getDatabase().query("predownload_record", new String[] { "_id" }, "url=? AND kind=?",
				new String[] { String.valueOf(adInfo), String.valueOf(KIND_DOWNLOAD) }, null, null, null);
		try {
			return c.getCount() > 0;
		} finally {
			c.close();
		}
	}

	public void writeDownloadRecord(int adType, String adInfo) {
		writeRecord(adInfo, KIND_DOWNLOAD, adType, null);
	}

	public void writeInstallRecord(String adInfo, String appInfo) {
		// Install records carry adType 0 and the app info.
		writeRecord(adInfo, KIND_INSTALL, 0, appInfo);
	}

	private void writeRecord(String adInfo, int kind, int adType, String info) {
		ContentValues values = new ContentValues();
		values.put("url", adInfo);
		values.put("kind", kind);
		values.put("adtype", adType);
		values.put("info", info);
		// Epoch milliseconds of the write.
		values.put("time", System.currentTimeMillis());
		DownloadDbHelper.getDatabase().insert("predownload_record", null, values);
	}

	public void clearRecord(String adInfo) {
		// Exact match; removes records of both kinds.
		DownloadDbHelper.getDatabase().delete("predownload_record", "url=?", new String[] { String.valueOf(adInfo) });
	}

	/**
	 * The file adInfo belongs to was downloaded anew: its records go, so its next click shows the
	 * download again.
	 */
	public void deleteRecords(String adInfo) {
		SQLiteDatabase db = DownloadDbHelper.getDatabase();
		// Every record is read, since the prefix test runs in Java, not in SQL.
		Cursor c = db.query("predownload_record", new String[] { "_id", "url" }, null, null, null, null, null);
		try {
			while (c.moveToNext()) {
				// Here the stored url is the prefix and adInfo the longer string, the reverse of
				// isPreDownloadValid.
				if (belongsTo(c.getString(1), adInfo)) {
					db.delete("predownload_record", "_id=?", new String[] { String.valueOf(c.getLong(0)) });
				}
			}
		} finally {
			c.close();
		}
	}
}
