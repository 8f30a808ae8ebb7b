package com.jalvatia.hound.monitor;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The hound module's database: the archive downloads (hound_config), their sections
 * (hound_subConfig) and the downloads still to be reported (hound_statistic).
 */
public class DownloadDatabase extends SQLiteOpenHelper {
	private static DownloadDatabase instance = null;

	private DownloadDatabase(Context context) {
		super(context, "hound_download.db", null, 1);
	}

	public static synchronized DownloadDatabase getInstance(Context context) {
		if (instance == null) {
			instance = new DownloadDatabase(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE hound_config (_id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT, totalsize INTEGER,"
				+ " status INTEGER, lastnettype INTEGER, filepath TEXT, filename TEXT)");
		db.execSQL("CREATE TABLE hound_subConfig (_id INTEGER PRIMARY KEY AUTOINCREMENT, filename TEXT, filepath TEXT,"
				+ " url TEXT, start INTEGER, end INTEGER, status INTEGER, lastnettype INTEGER, sid INTEGER, target TEXT,"
				+ " downloaded INTEGER)");
		db.execSQL("CREATE TABLE hound_statistic (_id INTEGER PRIMARY KEY AUTOINCREMENT, filename TEXT, packagename TEXT,"
				+ " status INTEGER, url TEXT, notificationId INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public synchronized Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
			String groupBy, String having, String orderBy) {
		return getWritableDatabase().query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
	}

	public synchronized long insert(String table, String nullColumnHack, ContentValues values) {
		return getWritableDatabase().insert(table, nullColumnHack, values);
	}

	public synchronized int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
		return getWritableDatabase().update(table, values, whereClause, whereArgs);
	}

	public synchronized int delete(String table, String whereClause, String[] whereArgs) {
		return getWritableDatabase().delete(table, whereClause, whereArgs);
	}
}
