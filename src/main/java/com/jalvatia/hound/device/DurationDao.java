/*
 * Stores and reads time-span records in one SQLite table, duration_tb, through a single shared
 * instance. Each data method calls open(), which lazily gets a writable database from the helper
 * and waits while another thread holds its lock. It then runs one query or change and calls
 * close() in its finally block. Failures are printed and turned into sentinel results (-1, 0,
 * false or null) instead of being thrown, so callers must check what comes back. insertDurationTb
 * adds rows, updateDurationTb rewrites end and interval of a row by _id (such as the newest one
 * from queryLastDuration), queryDurationTb exports all rows as JSON, and deleteDurationTb wipes
 * the table.
 */
package com.jalvatia.hound.device;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 保存Duration的DAO是一个单例模式的实现
 */
public class DurationDao {
    /**
     * Every public method opens via open() and calls close() in finally, so the helper is closed
     * after each operation; they run one at a time, so no close() shuts another's database.
     */
    private SQLiteOpenHelper helper;
    /**
     * Kept between calls. close() shuts it through the helper but leaves the reference set, so
     * open() checks isOpen() and fetches a fresh one when needed.
     */
    private SQLiteDatabase database;

    private void initHelper(Context context) {
        this.helper = new DurationDbHelper(this, context);
    }

    private static DurationDao instance;

    /**
     * Builds the one instance on first use. Only the first caller's Context reaches the helper,
     * and later Context arguments are ignored. Synchronized so two first calls cannot create two
     * instances.
     */
    public static synchronized DurationDao getInstance(Context context) {
        if (instance == null) {
            instance = new DurationDao();
            instance.initHelper(context);
        }
        return instance;
    }

    /**
     * 关闭数据库
     */
    public synchronized void close() {
        try {
            // Closing the helper closes the database it handed out, and the next open() reopens
            // it.
            if (helper != null)
                helper.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 清空Duration表
     */
    public synchronized long deleteDurationTb() {
        long deletenum = 0;
        try {
            open();
            // A null where clause deletes every row. The result is the number of rows removed, or
            // 0 if the call failed.
            deletenum = database.delete("duration_tb", null, null);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close();
        }
        return deletenum;
    }

    /**
     * 插入一行新的记录到Duration table
     */
    public synchronized long insertDurationTb(long start, long end, long interval,
                                 int online) {
        long rowid = -1;
        try {
            open();
            ContentValues values = new ContentValues();
            values.clear();
            values.put("start", start);
            values.put("end", end); // 设置时间
            values.put("interval", interval);
            values.put("online", online);
            // insert returns the new _id, or -1 on failure. A caught SQLException also leaves -1.
            rowid = database.insert("duration_tb", null, values);
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            close();
        }
        return rowid;
    }

    /**
     * 从Duration表中和到行数
     */
    public synchronized int queryDurationCount() {
        int count = -1;
        Cursor cur = null;
        try {
            open();
            // All rows are fetched only to read the cursor's row count, and -1 means the count
            // could not be taken.
            cur = database.query("duration_tb", null, null, null, null,
                    null, null);
            if (cur == null) {
                return count;
            }
            count = cur.getCount();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cur != null) {
                cur.close();
            }
            close();
        }
        return count;
    }

    /**
     * 从Duration表中查询所有数据并以json形式输出，出错时返回null
     */
    public synchronized JSONArray queryDurationTb() {
        JSONArray array = null;
        Cursor cur = null;
        try {
            open();
            cur = database.query("duration_tb", new String[]{
                    "start", "end", "interval", "online"}, null, null, null,
                    null, null);
            // Created after the query succeeds, so an empty table yields an empty array and only
            // an exception yields null.
            array = new JSONArray();
            if (cur != null) {
                if (cur.moveToFirst()) {
                    while (!cur.isAfterLast()) {
                        // Each row becomes one object with short keys, with the three long columns
                        // written as strings and online as a number, e.g. start=1000, end=4000,
                        // interval=3000, online=1 gives {"s":"1000","e":"4000","i":"3000","o":1}.
                        JSONObject obj = new JSONObject();
                        int index = cur.getColumnIndexOrThrow("start");
                        if (index != -1)
                            obj.put("s", Long.toString(cur.getLong(index)));
                        index = cur.getColumnIndexOrThrow("end");
                        if (index != -1)
                            obj.put("e", Long.toString(cur.getLong(index)));
                        index = cur.getColumnIndexOrThrow("interval");
                        if (index != -1)
                            obj.put("i", Long.toString(cur.getLong(index)));
                        index = cur.getColumnIndexOrThrow("online");
                        if (index != -1)
                            obj.put("o", cur.getInt(index));
                        array.put(obj);
                        cur.moveToNext();
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            array = null;
        } catch (Exception e) {
            e.printStackTrace();
            array = null;
        } finally {
            if (cur != null) {
                cur.close();
            }
            close();
        }
        return array;
    }

    /**
     * 获取Duration表中最新一条记录的_id，出错时返回-1
     */
    public synchronized long queryLastDuration() {
        long id = -1;
        Cursor cur = null;
        try {
            open();
            // Rows come back in ascending _id order and the loop keeps overwriting lastId, so what
            // is left is the largest _id. For ids 3, 5, 9 it returns 9, and an empty table returns
            // -1.
            cur = database.query("duration_tb", new String[]{"_id"},
                    null, null, null, null, "_id asc");
            if (cur != null) {
                if (cur.moveToFirst()) {
                    long lastId = -1;
                    while (!cur.isAfterLast()) {
                        int index = cur.getColumnIndexOrThrow("_id");
                        if (index != -1)
                            lastId = cur.getLong(index);
                        cur.moveToNext();
                    }
                    id = lastId;
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cur != null) {
                cur.close();
            }
            close();
        }
        return id;
    }

    /**
     * 更新Duration表中指定记录的endTime和interval
     */
    public synchronized boolean updateDurationTb(long id, long endTime, long interval) {
        boolean result = false;
        try {
            open();
            ContentValues values = new ContentValues();
            values.clear();
            values.put("end", endTime);
            values.put("interval", interval);
            // The id is joined into the where clause, e.g. id 7 gives "_id=7". The result is true
            // only when at least one row changed, so a missing id and an error both give false.
            int update = database.update("duration_tb", values, "_id=" + id, null);
            if (update > 0) {
                result = true;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            close();
        }
        return result;
    }

    public DurationDao open() throws SQLException {
        try {
            if (database == null) {
                database = helper.getWritableDatabase();
            }
            // Under the instance lock it waits 500 ms, then polls every 1500 ms until no other
            // thread holds the database lock. If close() shut the cached database, a new writable
            // one is fetched.
            synchronized (this) {
                Thread.sleep(500);
                while (database != null
                        && (database.isDbLockedByOtherThreads())) {
                    Thread.sleep(1500);
                }
                if (!database.isOpen())
                    database = helper.getWritableDatabase();
            }
        } catch (InterruptedException e) {
            // A failed open reaches the caller as the SQLException it declares; only an
            // interrupted wait is swallowed here.
            e.printStackTrace();
        }
        return this;
    }
}
