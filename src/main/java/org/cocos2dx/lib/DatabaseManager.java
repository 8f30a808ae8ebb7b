/*
 * Lazily opens one shared writable SQLite database through DatabaseHelper on the current activity
 * and runs raw SQL against it. execSQL reports success as a boolean. execSQLToGetCount returns the
 * first column of the first row, and any error maps to 0.
 */
package org.cocos2dx.lib;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class DatabaseManager {
    private DatabaseHelper dbHelper  = null;
    private SQLiteDatabase database = null;
    
    public static void LogD(String msg) {
        PlatformWrapper.LogD("DBManager", msg);
    }
    
    private static DatabaseManager sharedInstance = null;
    public static DatabaseManager sharedManager() {
        if( sharedInstance == null) {
            sharedInstance = new DatabaseManager();
            // init writes through sharedInstance, so it works only after that field has been
            // assigned, as it is here.
            sharedInstance.init();
        }
        return sharedInstance;
    }
    
    public void close() {
        if( dbHelper != null) {
            database.close();
            dbHelper.close();
            dbHelper = null;
        }
    }
    
    public boolean execSQL(String sql) {
        try {
            database.execSQL(sql);
        } catch (SQLException e) {
            LogD(e.toString());
            return false;
        }
        return true;
    }
    
    public int execSQLToGetCount(String sql) {
        int count = 0;
        try {
            Cursor cursor = database.rawQuery(sql, null);
            // An empty result leaves count at 0, so a return of 0 means either no match or a
            // failed query.
            if (cursor.moveToNext()) {
                count = cursor.getInt(0);
            }
            cursor.close();
        } 
        catch (Exception e) {
            count = 0;
        }
        return count;
    }
    
    public void init()
    {
        sharedInstance.dbHelper = new DatabaseHelper(PlatformWrapper.getActivity());
        database = dbHelper.getWritableDatabase();
    }
}
