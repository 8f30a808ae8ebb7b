package com.jalvatia.v4.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Finished downloads by package: the APK's file name in the download dir and the ad info of the
 * last click on it.
 */
public class PackageDownloadDao {
	/** Records a finished download; an earlier one of the same package is replaced. */
	void save(String pkg, String fileName, String adInfo) {
		SQLiteDatabase db = DownloadDbHelper.getDatabase();
		// Delete then insert keeps one row per package; the new row gets a new _id.
		db.delete("package_download", "pkg_name=?", new String[] { String.valueOf(pkg) });
		ContentValues values = new ContentValues();
		values.put("pkg_name", pkg);
		values.put("fileName", fileName);
		values.put("adInfo", adInfo);
		db.insert("package_download", null, values);
	}

	/** The ad info of a new click on an app already downloaded. */
	public void insert(String pkg, String adInfo) {
		SQLiteDatabase db = DownloadDbHelper.getDatabase();
		ContentValues values = new ContentValues();
		values.put("adInfo", adInfo);
		// Updates every row of the package; only when there is none is a row made, with no file
		// name.
		if (db.update("package_download", values, "pkg_name=?", new String[] { String.valueOf(pkg) }) == 0) {
			values.put("pkg_name", pkg);
			db.insert("package_download", null, values);
		}
	}

	/** The file name recorded for the package ("" if none is known), or null with no record. */
	public String queryByPackageName(String pkg) {
		Cursor c = DownloadDbHelper.getDatabase().query("package_download", new String[] { "fileName" }, "pkg_name=?",
				new String[] { String.valueOf(pkg) }, null, null, null);
		try {
			if (!c.moveToFirst()) {
				return null;
			}
			// A row made by insert has no file name and reads as "", so callers can tell it from
			// null, which means no record.
			return c.isNull(0) ? "" : c.getString(0);
		} finally {
			c.close();
		}
	}

	/** Columns fileName and adInfo of every finished download. */
	public Cursor queryDownloads() {
		// The caller must close the cursor; rows come in _id order.
		return DownloadDbHelper.getDatabase().query("package_download", new String[] { "fileName", "adInfo" }, null, null,
				null, null, "_id");
	}
}
