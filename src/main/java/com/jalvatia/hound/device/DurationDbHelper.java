/*
 * Creates and versions the SQLite file behind DurationDao: database "durationDB" at version 1,
 * holding duration_tb with an autoincrement _id and four required columns.
 */
package com.jalvatia.hound.device;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Duration数据库操作类
 */
public class DurationDbHelper extends SQLiteOpenHelper {
    final DurationDao manager;

    DurationDbHelper(DurationDao manager, Context context) {
        super(context, "durationDB", null, 1);
        this.manager = manager;
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
        String sql = "CREATE TABLE duration_tb (" +
                "_id INTEGER DEFAULT '1' NOT NULL PRIMARY KEY AUTOINCREMENT," +
                "start LONG NOT NULL," +
                "end LONG NOT NULL," +
                "interval LONG NOT NULL," +
                "online INTEGER NOT NULL);";
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, int oldVersion,
                          int newVersion) {
        String sql = "DROP TABLE IF EXISTS duration_tb";
        db.execSQL(sql);
        // An upgrade drops the table and recreates it empty, so every stored record is lost.
        onCreate(db);
    }
}
