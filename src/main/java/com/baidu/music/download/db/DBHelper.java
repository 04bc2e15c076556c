/*
 * Stores download records in a single SQLite table and exposes content-provider-style query,
 * insert, update and delete methods keyed by Uri. A static UriMatcher maps authority "TingMp3"
 * path "download" to the whole table and "download/#" to one row. Each operation matches the Uri,
 * returns null or 0 when the shared mDatabase is not open, then runs its SQL and notifies the
 * ContentResolver. getInstance builds one process-wide instance whose constructor opens the
 * writable database at once, which is when onCreate or onUpgrade runs; closeDataBase ends that
 * connection.
 */
package com.baidu.music.download.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.CrossProcessCursor;
import android.database.Cursor;
import android.database.CursorWindow;
import android.database.CursorWrapper;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.baidu.music.util.LogUtil;

public class DBHelper extends SQLiteOpenHelper {

    public static final int DATABASE_VERSION = 2;
    public static final String DATABASE_NAME = "TingMp3DB.db";
    public static final String TABLE_DOWNLOAD = "download";
    /**
     * Unknown Uris match NO_MATCH (-1), which hits no case in the switch statements below, so they
     * yield null or 0.
     */
    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    public static final int DOWNLOAD_ITEMS = 4;
    public static final int DOWNLOAD_ITEM_ID = 5;

    private static final String TAG = "DownloadDatabaseHelper";
    /**
     * Volatile so the unsynchronized first check in getInstance sees a fully built instance.
     */
    private static volatile DBHelper instance = null;
    /**
     * Stays null when openDataBase fails; every data method checks it before touching the
     * database.
     */
    private SQLiteDatabase mDatabase = null;
    private Context mContext;

    static {
        URI_MATCHER.addURI("TingMp3", TABLE_DOWNLOAD, DOWNLOAD_ITEMS);
        URI_MATCHER.addURI("TingMp3", TABLE_DOWNLOAD + "/#", DOWNLOAD_ITEM_ID);
    }

    /**
     * Opening in the constructor means the first getInstance call does disk work and may create or
     * upgrade the schema.
     */
    DBHelper(Context context, String name, int version) {
        super(context, name, null, version);
        mContext = context;
        openDataBase();
    }

    /**
     * Double-checked locking: only the first caller's context, name and version are used, and
     * later calls get that same instance whatever they pass.
     */
    public static DBHelper getInstance(Context context, String name, int version) {
        if (instance != null) {
            return instance;
        }
        synchronized (DBHelper.class) {
            if (instance == null) {
                instance = new DBHelper(context, name, version);
            }
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
	    LogUtil.d(TAG, "+++DatabaseHelper create new database!!!");
        createTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LogUtil.d(TAG, "+++updateDatabase,fromVersion:" + oldVersion + ",toVersion:" + newVersion);
        dropTable(db);
        createTable(db);
    }



    /**
     * Failures are swallowed and leave mDatabase null, so later calls return null or 0 instead of
     * throwing.
     */
    public void openDataBase() {
        try {
            mDatabase = getWritableDatabase();
	        LogUtil.d(TAG, "+++DatabaseHelper open database!!!");
        } catch (IllegalStateException e) {
            mDatabase = null;
        } catch (SQLiteException e) {
            mDatabase = null;
        }
    }

    private void createTable(SQLiteDatabase db) {
        try {
            // IF NOT EXISTS makes a repeat call do nothing when the table is already there.
            db.execSQL("CREATE TABLE IF NOT EXISTS download( _id INTEGER PRIMARY KEY,_data TEXT ,url TEXT , url_md TEXT ,singer_img TEXT,lyric_url TEXT , track_title TEXT,artist TEXT,album TEXST,file_type INTEGER , postfix TEXT ,total_bytes INTEGER,current_bytes INTEGER, save_path TEXT ,save_name TEXT,file_name TEXT,visibility INTEGER,control INTEGER,status INTEGER,added_time INTEGER,last_mod INTEGER ,scanned INTEGER ,bitrate TEXT ,song_id INTEGER );");
        } catch (SQLException ex) {
	        LogUtil.d(TAG, "++++couldn't create table in downloads database");
            // Rethrown so SQLiteOpenHelper does not treat the database as created when the table
            // is missing.
            throw ex;
        }
    }

    private void dropTable(SQLiteDatabase db) {
        try {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_DOWNLOAD);
        } catch (SQLException ex) {
	        LogUtil.d(TAG, "++++ouldn't drop table in downloads database");
            throw ex;
        }
    }

    /**
     * Only the table-wide Uri is served; "download/5" matches DOWNLOAD_ITEM_ID, has no case here
     * and returns null.
     */
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        int table = URI_MATCHER.match(uri);
	    LogUtil.d(TAG, "+++query,url:" + uri + ",table:" + table);
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        Cursor c = null;
        if (mDatabase == null || !mDatabase.isOpen())
            return c;
        switch (table) {
            case DOWNLOAD_ITEMS:
                if (sortOrder == null || sortOrder.length() == 0)
                    sortOrder = "added_time DESC";

                qb.setTables(TABLE_DOWNLOAD);
                if (selectionArgs != null) {
                    for (String arg : selectionArgs) {
	                    LogUtil.d(TAG, "query string selectionArgs: " + arg);
                    }
                }
                // No grouping, having or limit; the caller's selection and arguments go straight
                // to SQLite.
                c = qb.query(mDatabase, projection, selection, selectionArgs, null, null,
                        sortOrder, null);
                if (c != null) {
                    return new ReadOnlyCursorWrapper(c);
                }
                break;
        }

        return c;
    }


    /**
     * Listeners get two notifications on success: the new row Uri from insertInternal, then the
     * table Uri given here.
     */
    public Uri insert(Uri uri, ContentValues initialValues) {

        Uri newUri = insertInternal(uri, initialValues);
        if (newUri != null) {
            mContext.getContentResolver().notifyChange(uri, null);
        }
        return newUri;
    }

    private Uri insertInternal(Uri uri, ContentValues initialValues) {
        try {
	        int match = URI_MATCHER.match(uri);
	        LogUtil.d(TAG, "+++insertInternal,uri:" + uri + ",match:" + match);
            // Any exception in the body, including a closed database at the next check, ends as a
            // null result.
            if (mDatabase == null || !mDatabase.isOpen())
                return null;

            long rowId = 0;
            Uri newUri = null;

            switch (match) {
                case DOWNLOAD_ITEMS:
                    // SQLiteDatabase.insert returns -1 on failure, so only a positive id builds a
                    // Uri.
                    rowId = mDatabase.insert(TABLE_DOWNLOAD, "", initialValues);
                    if (rowId > 0) {
                        // The row Uri is the table content Uri plus "/" and the id, e.g. row 7
                        // ends in "/7".
                        newUri = Uri.parse(DBConfig.DownloadItemColumns.getContentUri() + "/"
                                + rowId);
                        mContext.getContentResolver().notifyChange(newUri, null);
	                    LogUtil.d(TAG, "+++insert DOWNLOAD_ITEMS,newUri:" + newUri);
                    }
                    break;
            }
            return newUri;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * Table-wide updates use the caller's where clause; single-row updates build their own and
     * ignore it.
     */
    public int update(Uri uri, ContentValues initialValues,
                      String userWhere,
                      String[] whereArgs) {
        int count = 0;
	    int match = URI_MATCHER.match(uri);
	    LogUtil.d(TAG, "+++update,uri:" + uri + ",match:" + match);
        if (mDatabase == null || !mDatabase.isOpen())
            return count;

        switch (match) {
            case DOWNLOAD_ITEMS:
                // Empty values skip the SQL but listeners are still notified.
                if (initialValues.size() > 0) {
                    try {
                        // Errors here are caught and leave count at 0.
                        count = mDatabase.update(TABLE_DOWNLOAD, initialValues, userWhere, whereArgs);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else
                    count = 0;
                mContext.getContentResolver().notifyChange(uri, null);
                break;
            case DOWNLOAD_ITEM_ID: {
                // For a Uri with path "download/12" the segments are "download" and "12", so index
                // 1 is the row id.
                String segment = uri.getPathSegments().get(1);
                long id = Long.parseLong(segment);
                // The id is parsed as a long before being put into the clause, so only a number
                // reaches the SQL.
                String myWhere = "_id = " +  id;
                if (initialValues.size() > 0) {
	                LogUtil.d(TAG, "+++DOWNLOAD_ITEM_ID,update ,mywhere:" + myWhere);
	                count = mDatabase.update(TABLE_DOWNLOAD, initialValues, myWhere, null);
                } else
                    count = 0;
                mContext.getContentResolver().notifyChange(uri, null);
                break;
            }
            // Unmatched Uris return 0 without any notification.
            default:
	            LogUtil.d(TAG, "++unknown uri!");
                return 0;
        }

        return count;
    }
    
    /**
     * Only the table-wide Uri deletes; a null where removes every row, and the count of deleted
     * rows is returned.
     */
    public int delete(Uri uri, String where, String[] whereArgs) {
        int count = 0;
        int match = URI_MATCHER.match(uri);
	    LogUtil.d(TAG, "+++delete,uri:" + uri);
        if (mDatabase == null || !mDatabase.isOpen())
            return count;

        switch (match) {
            case DOWNLOAD_ITEMS:
                count = mDatabase.delete(TABLE_DOWNLOAD, where, whereArgs);
                mContext.getContentResolver().notifyChange(uri, null);
                break;
        }

        return count;
    }

    
    /**
     * Passes the CrossProcessCursor calls through to the wrapped cursor so it can fill cursor
     * windows across processes.
     */
    private class ReadOnlyCursorWrapper extends CursorWrapper implements CrossProcessCursor {
        private CrossProcessCursor mCursor;

        public ReadOnlyCursorWrapper(Cursor cursor) {
            super(cursor);
            // The cast needs the wrapped cursor to implement CrossProcessCursor, which
            // SQLiteCursor from the query builder does.
            mCursor = (CrossProcessCursor)cursor;
        }

        public void fillWindow(int pos, CursorWindow window) {
            mCursor.fillWindow(pos, window);
        }

        public CursorWindow getWindow() {
            return mCursor.getWindow();
        }

        public boolean onMove(int oldPosition, int newPosition) {
            return mCursor.onMove(oldPosition, newPosition);
        }
    }

    /**
     * Returns at once when opening failed or the connection is already closed.
     */
    public void closeDataBase() {
        if (mDatabase == null || !mDatabase.isOpen()) {
            return;
        }
        try {
            mDatabase.close();
        } catch (Exception expection) {
            mDatabase.close();
	        LogUtil.e(TAG, "closeDataBase error");
            expection.printStackTrace();
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        // Closes the connection if the helper is collected while still open.
        closeDataBase();
    }

}
