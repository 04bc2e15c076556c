/*
 * Owns the SQLite table that holds log URLs queued while the device is offline, with a row id, an
 * added time, an action type and the log data. onCreate builds the table on first open. onUpgrade
 * drops it and builds it again, which discards any queued rows. A failed create or drop is logged
 * and rethrown, so opening the database fails.
 */
package com.baidu.music.log;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.baidu.music.util.LogUtil;

class LogDbHelper extends SQLiteOpenHelper {

    public final static String TABLE_LOG_DATAS = "logdatas";
    public final static String LOG_COLOMN_ACTION = "action"; // 行为
    public final static String LOG_COLOMN_DATA = "log_data";
    public final static String LOG_COLOMN_TIME = "added_time";
    private static final String TAG = "LogDbHelper";
    

    /**
     * Creates database the first time we try to open it.
     */
    public LogDbHelper(final Context context, final String name,
            final int version) {
        // Passing a null cursor factory makes queries use the default cursor.
        super(context, name, null, version);
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
        LogUtil.d(TAG, "+++DatabaseHelper create new database!!!");
        createTable(db);
    }

    /**
     * Drops and recreates the log table when the database version changes.
     */
    @Override
    public void onUpgrade(final SQLiteDatabase db, int oldV, final int newV) {
        LogUtil.d(TAG, "+++updateDatabase,fromVersion:" + oldV
                + ",toVersion:" + newV);
        // Unsent queued logs are lost on upgrade; the create step uses IF NOT EXISTS, so it would
        // also run harmlessly on an existing table.
        dropTable(db);
        createTable(db);
    }

    private void createTable(final SQLiteDatabase db) {
        try {
            // An INTEGER PRIMARY KEY column aliases the rowid, so SQLite assigns _id on insert.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_LOG_DATAS + "( "
                    + "_id INTEGER PRIMARY KEY" + ", " + LOG_COLOMN_TIME
                    + " INTEGER" + ", " + LOG_COLOMN_ACTION + " TEXT" + ", "
                    + LOG_COLOMN_DATA + " TEXT" + ");");
        } catch (SQLException ex) {
            LogUtil.d(TAG, "++++couldn't create table in downloads database");
            // Rethrown so the helper does not go on with a missing table.
            throw ex;
        }
    }

    private void dropTable(final SQLiteDatabase db) {
        try {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_LOG_DATAS);
        } catch (SQLException ex) {
            LogUtil.d(TAG, "++++ouldn't drop table in downloads database");
            throw ex;
        }
    }
}
