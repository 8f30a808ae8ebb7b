package com.jalvatia.v4.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jalvatia.v4.util.FileUtils;

/**
 * The download database: unfinished downloads (download), finished ones by package
 * (package_download), the pre-download list (predownload) and what was shown or installed of it
 * (predownload_record). It opens on the context FileUtils was given.
 */
class DownloadDbHelper extends SQLiteOpenHelper {
	private static DownloadDbHelper instance = null;

	private DownloadDbHelper(Context context) {
		// Version 1: onCreate runs only when the database file does not exist yet.
		super(context, "jalvatia_download.db", null, 1);
	}

	/**
	 * Synchronized so two threads cannot build two helpers; every caller shares this one writable
	 * database.
	 */
	static synchronized SQLiteDatabase getDatabase() {
		if (instance == null) {
			Context context = FileUtils.getContext();
			// FileUtils.init, which AdSettings.setUserAgent calls, must have run first.
			if (context == null) {
				throw new IllegalStateException("FileUtils.init was not called");
			}
			instance = new DownloadDbHelper(context);
		}
		return instance.getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The DAOs use these table and column names as literals; a rename here must be made there
		// too.
		db.execSQL("CREATE TABLE download (_id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT, file_name TEXT, adInfo TEXT,"
				+ " download_status INTEGER, total_size INTEGER, pkg_name TEXT, version TEXT, failed_count INTEGER, ranges TEXT)");
		db.execSQL("CREATE TABLE package_download (_id INTEGER PRIMARY KEY AUTOINCREMENT, pkg_name TEXT, fileName TEXT, adInfo TEXT)");
		db.execSQL("CREATE TABLE predownload (_id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT, query TEXT, adtype INTEGER,"
				+ " pkg TEXT, name TEXT, images TEXT, start_time INTEGER, end_time INTEGER)");
		db.execSQL("CREATE TABLE predownload_record (_id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT, kind INTEGER,"
				+ " adtype INTEGER, info TEXT, time INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
