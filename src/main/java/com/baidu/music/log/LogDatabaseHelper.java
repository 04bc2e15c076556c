package com.baidu.music.log;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.baidu.music.util.LogUtil;

/**
 * The queue of log URLs kept while offline, in table logdatas of its own database. Every method
 * catches database failures: a query then gives null, an insert -1.
 */
class LogDatabaseHelper {

    private static final String TAG = "LogDatabaseHelper";

    private static final String DB_NAME = "MusicLogDB.db";

    private static final int DB_VERSION = 1;

    private static LogDbHelper sDbHelper;

    private LogDatabaseHelper() {
    }

    private static synchronized SQLiteDatabase getDatabase(Context context) {
        if (sDbHelper == null) {
            sDbHelper = new LogDbHelper(context.getApplicationContext() != null
                    ? context.getApplicationContext() : context, DB_NAME, DB_VERSION);
        }
        return sDbHelper.getWritableDatabase();
    }

    /**
     * All queued rows, oldest first, with the columns _id, log_data, action (log_data at index 1).
     */
    static Cursor queryAllLog(Context context) {
        try {
            return getDatabase(context).query(LogDbHelper.TABLE_LOG_DATAS,
                    new String[] { "_id", LogDbHelper.LOG_COLOMN_DATA, LogDbHelper.LOG_COLOMN_ACTION },
                    null, null, null, null, "_id ASC");
        } catch (Exception e) {
            LogUtil.d(TAG, "queryAllLog failed: " + e);
            return null;
        }
    }

    /**
     * Deletes every queued row.
     */
    static void clearLog(Context context) {
        try {
            getDatabase(context).delete(LogDbHelper.TABLE_LOG_DATAS, null, null);
        } catch (Exception e) {
            LogUtil.d(TAG, "clearLog failed: " + e);
        }
    }

    /**
     * Queues one row (log_data and action given by the caller), stamped with the current time.
     *
     * @return the new row id, or -1
     */
    static long insertLog(Context context, ContentValues values) {
        try {
            ContentValues row = new ContentValues(values);
            row.put(LogDbHelper.LOG_COLOMN_TIME, System.currentTimeMillis());
            return getDatabase(context).insert(LogDbHelper.TABLE_LOG_DATAS, null, row);
        } catch (Exception e) {
            LogUtil.d(TAG, "insertLog failed: " + e);
            return -1;
        }
    }
}
