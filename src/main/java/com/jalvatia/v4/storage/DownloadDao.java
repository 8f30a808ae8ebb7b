package com.jalvatia.v4.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalvatia.engine.DownloadData;

import java.util.ArrayList;
import java.util.List;

/**
 * The unfinished downloads. A row is written when a download starts and keeps its state, size,
 * failures and the bytes held per range; when the download finishes it moves to
 * PackageDownloadDao.
 */
public class DownloadDao {
	public long insert(ContentValues values) {
		// Returns the new row id, or -1 when the insert fails.
		return DownloadDbHelper.getDatabase().insert("download", null, values);
	}

	public int update(ContentValues values, String whereClause, String[] whereArgs) {
		return DownloadDbHelper.getDatabase().update("download", values, whereClause, whereArgs);
	}

	public Cursor queryByFileName(String fileName) {
		// The caller must close the returned cursor.
		return DownloadDbHelper.getDatabase().query("download", null, "file_name=?", new String[] { fileName }, null, null, null);
	}

	/** Bytes held per range ("n,n,..") of a download, or null. */
	public String queryRanges(int id) {
		Cursor c = DownloadDbHelper.getDatabase().query("download", new String[] { "ranges" }, "_id=?",
				new String[] { String.valueOf(id) }, null, null, null);
		try {
			// Only the first row counts; a null column also gives null.
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}

	public List<DownloadData> queryPending() {
		List<DownloadData> list = new ArrayList<DownloadData>();
		// Ordered by _id, so downloads come back in the order their rows were written.
		Cursor c = DownloadDbHelper.getDatabase().query("download", null, null, null, null, null, "_id");
		try {
			while (c.moveToNext()) {
				DownloadData data = new DownloadData();
				data.id = c.getInt(c.getColumnIndexOrThrow("_id"));
				data.url = c.getString(c.getColumnIndexOrThrow("url"));
				data.adInfo = c.getString(c.getColumnIndexOrThrow("adInfo"));
				// download_status is read as a long; file_name and ranges are not loaded here.
				data.download_status = c.getLong(c.getColumnIndexOrThrow("download_status"));
				data.total_size = c.getLong(c.getColumnIndexOrThrow("total_size"));
				data.pkg_name = c.getString(c.getColumnIndexOrThrow("pkg_name"));
				data.version = c.getString(c.getColumnIndexOrThrow("version"));
				data.failed_count = c.getInt(c.getColumnIndexOrThrow("failed_count"));
				list.add(data);
			}
		} finally {
			c.close();
		}
		return list;
	}

	/** The download of url finished as package pkg: it moves to the finished downloads. */
	public void updateDownloadInfo(String url, String pkg) {
		SQLiteDatabase db = DownloadDbHelper.getDatabase();
		// Only the first row with this url is copied, but every row with it is deleted below.
		Cursor c = db.query("download", new String[] { "file_name", "adInfo" }, "url=?", new String[] { url }, null, null, null);
		try {
			if (c.moveToFirst()) {
				new PackageDownloadDao().save(pkg, c.getString(0), c.getString(1));
			}
		} finally {
			c.close();
		}
		// Runs after the copy, so file name and ad info are read before the row goes; it runs even
		// when no row matched.
		db.delete("download", "url=?", new String[] { url });
	}
}
