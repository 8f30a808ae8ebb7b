package org.cocos2dx.lib;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The local database that holds the pay blacklist (table userBlackList, read and written by
 * UserBlacklist through DatabaseManager).
 */
public class DatabaseHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "userBlacklist.db";
	private static final int DATABASE_VERSION = 1;

	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The table has no key or unique column, so the same imsi can be stored more than once.
		db.execSQL("CREATE TABLE IF NOT EXISTS userBlackList (imsi TEXT, phone TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops the table, and the stored blacklist with it.
		db.execSQL("DROP TABLE IF EXISTS userBlackList");
		onCreate(db);
	}
}
