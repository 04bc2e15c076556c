/*
 * Coordinates music downloads through a singleton that keeps a static Context, a per-song listener
 * map and a DownloadThreadManager, which holds the in-memory entries and queue. Adding a song
 * either re-queues its known entry or first fetches track metadata from an online manager. In the
 * second case it inserts a status-190 row into the download table, then queues the entry and asks
 * the thread manager to start work. Status updates and row deletes go to the database as Jobs on
 * DatabaseThreadPool, while prepareDownload and trim query and write on the calling thread.
 * setThreadManager must run after getInstance and before entries are added or looked up, since
 * those paths use mThreadManager without a check.
 */
package com.baidu.music.download;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.baidu.music.download.db.DBConfig;
import com.baidu.music.download.db.DBHelper;
import com.baidu.music.helper.MusicHelper;
import com.baidu.music.manager.DatabaseThreadPool;
import com.baidu.music.manager.DownloadManager;
import com.baidu.music.manager.Job;
import com.baidu.music.model.BaseObject;
import com.baidu.music.model.DownloadEntry;
import com.baidu.music.model.Music;
import com.baidu.music.model.MusicFile;
import com.baidu.music.model.MusicList;
import com.baidu.music.onlinedata.LosslessManager;
import com.baidu.music.onlinedata.MusicManager;
import com.baidu.music.onlinedata.OnlineManagerEngine;
import com.baidu.music.util.LogUtil;
import com.baidu.utils.MD5Util;
import com.baidu.utils.TextUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class DownloadController {

    private final static String TAG = "DownloadController";

    public final static int DOWNLOAD_STATE_UNDOWNLOADED  = -1;
    public final static int DOWNLOAD_STATE_DOWNLOADING   = 0;
    public final static int DOWNLOAD_STATE_DOWNLOADED    = 1;

    /**
     * Static so the Jobs and the static updateDownloadStatus methods can reach it; set only by the
     * constructor, so a Context passed to later getInstance calls is ignored.
     */
    private static Context mContext;
    private static DownloadController mInstance = null;
    /**
     * One listener per song id; bitrate is not part of the key, so two bitrates of one song share
     * a listener and a later addListener replaces the earlier one.
     */
    private HashMap<Long, DownloadManager.DownloadProgressListener> mDownloadListeners = new HashMap<Long, DownloadManager.DownloadProgressListener>();
    /**
     * Null until setThreadManager runs.
     */
    private DownloadThreadManager mThreadManager = null;

    /**
     * Creates the thread manager once with the stored Context; later calls keep the existing
     * instance.
     */
    public void setThreadManager() {
        if (mThreadManager == null) {
            mThreadManager = new DownloadThreadManager(mContext);
        }
    }

    private DownloadController(Context context) {
        mContext = context;
    }

    /**
     * Synchronized so concurrent first calls build a single instance; only the first caller's
     * Context is kept.
     */
    public static synchronized DownloadController getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new DownloadController(context);
        }
        return mInstance;
    }

    public void addListener(long songId, DownloadManager.DownloadProgressListener listener) {
        mDownloadListeners.put(songId, listener);
    }

    public void removeListener(long songId) {
        mDownloadListeners.remove(songId);
    }

    /**
     * Forwards a status code to the song's registered listener, if any; a null entry is only
     * logged.
     */
    public void onDownloadDataChanged(DownloadEntry downloadInfo, int status) {
        if (downloadInfo == null) {
            LogUtil.d(TAG, "onDownloadDataChanged downloadInfo == null");
            return;
        }
        LogUtil.d(TAG, "onDownloadDataChanged songId=" + downloadInfo.mMusicId);
        final DownloadManager.DownloadProgressListener listener = mDownloadListeners.get(downloadInfo.mMusicId);
        if (listener != null) {
            listener.onDownloadStatusChanged(downloadInfo.mMusicId, status);
        }
    }

    /**
     * Progress is forwarded only while the entry's status is 192, so updates for entries in any
     * other state are dropped.
     */
    public void onDownloadProgressChanged(DownloadEntry downloadInfo) {
        if (downloadInfo == null) {
            LogUtil.d(TAG, "onDownloadProgressChanged downloadInfo == null");
            return;
        }
        final DownloadManager.DownloadProgressListener listener = mDownloadListeners.get(downloadInfo.mMusicId);

        // 192: running
        if ((listener != null) && (downloadInfo.mDownloadStatus == 192)) {
            listener.onDownloadProgressChanged(downloadInfo.mMusicId, downloadInfo.mCurrentBytes,
                    downloadInfo.mTotalBytes);
        }
    }

    /**
     * The row delete runs later on DatabaseThreadPool while the thread manager is told at once, so
     * in-memory removal can happen before the row is gone; deleteEntry is passed only to the
     * thread manager.
     */
    public void deleteDownload(long songId, String bitrate, boolean deleteEntry) {
        Job job = new Job() {
            @Override
            public void run() {
                // Matches the row by song id and bitrate with bound placeholders, so rows for
                // other bitrates of the same song stay.
                String where = new StringBuilder().append("song_id")
                        .append(" = ?").append(" AND ")
                        .append("bitrate")
                        .append(" = ?").toString();
                String[] whereArgs = {
                        String.valueOf(songId), bitrate
                };

                DBHelper helper = DBHelper.getInstance(DownloadController.mContext,
                        DBHelper.DATABASE_NAME,
                        DBHelper.DATABASE_VERSION);
                helper.delete(DBConfig.DownloadItemColumns.getContentUri(), where,
                        whereArgs);
            }
        };
        job.setName("deleteDownload thread  : songId = " + songId);
        DatabaseThreadPool.submit(job);
        if (mThreadManager != null) {
            mThreadManager.deleteDownload(songId, bitrate, deleteEntry);
        }
    }

    public void deleteDownload(long songId, String bitrate) {
        deleteDownload(songId, bitrate, true);
    }

    /**
     * Synchronized so two calls cannot both pass the status checks for the same entry. A known
     * entry is re-queued, a finished entry whose file is missing is restarted, and an unknown song
     * goes through newDownload.
     */
    public synchronized void addDownload(long songId, String bitrate) {
        DownloadEntry entry = getDownloadEntry(songId, bitrate);

        if (entry != null) {
            LogUtil.d(TAG, " mDownloadStatus = " + entry.mDownloadStatus);
            switch (entry.mDownloadStatus) {
                // Status 189 is logged as the undownloaded state and the call returns without
                // queuing.
                case 189:
                    LogUtil.d(TAG, "error in the status of STATUS_UNDOWNLOADED");
                    return;
                // A 190 entry that is pending is left alone; otherwise it falls into the running
                // check shared with 192, and if neither flag is set it leaves the switch and is
                // re-queued.
                case 190:
                    if (entry.isPending) {
                        LogUtil.d(TAG, "the entry id= (" + songId + ")is pending ");
                        return;
                    }
                    // falls through to the running check
                case 192:
                    if (entry.isRunning) {
                        LogUtil.d(TAG, "the entry id= (" + songId + ")is running ");
                        return;
                    }
                    break;
                // For 490, 200 and 201 the file path is rebuilt as savePath/fileName.postFix; for
                // example save path /sdcard/music, name Song and postfix mp3 give
                // /sdcard/music/Song.mp3.
                case 490:
                case 200:
                case 201:
                    StringBuilder sb = new StringBuilder();
                    sb.append(entry.getSavePath()).append(File.separator)
                            .append(entry.getFileName())
                            .append(".")
                            .append(entry.getPostFix());
                    String name = sb.toString();

                    LogUtil.d(TAG, "name = " + name + "bitrate = " + entry.bitrate);
                    File file = new File(name);
                    // A missing file drops the old row and entry and fetches metadata again as a
                    // fresh download; an existing file is only reported to the listener as 201.
                    if (!file.exists()) {
                        deleteDownload(songId, entry.bitrate);
                        newDownload(songId, bitrate);
                    } else {
                        onDownloadDataChanged(entry, 201);
                    }
                    return;
                default:
                    break;
            }
            // Reached for 190 or 192 entries that are neither pending nor running and for any
            // status not listed; the row is marked 190 before the entry joins the pending queue
            // and the thread manager picks what to start.
            updateDownloadStatus(songId, bitrate, 190);
            mThreadManager.addPendingEntry(entry);
            mThreadManager.chooseToStart();
        } else {
            // No in-memory entry exists for this song and bitrate, so metadata must be fetched
            // first.
            newDownload(songId, bitrate);
        }
    }

    /**
     * bitrate must be numeric unless it is "1000" or "2000"; otherwise DownloadHelper.isHDBitrate
     * throws NumberFormatException. HD means numeric and at least 192 but not "1000": "320" and
     * "2000" are HD, "128" and "1000" are not.
     */
    private void newDownload(final long songId, final String bitrate) {
        // The entry carries only id, bitrate and the HD and lossless flags until the metadata
        // callback fills in URL, size and file details.
        final DownloadEntry newEntry = new DownloadEntry();
        newEntry.mMusicId = songId;
        newEntry.mIsHD = DownloadHelper.isHDBitrate(bitrate);
        newEntry.mIsLossless = DownloadHelper.isLosslessBitrate(bitrate);
        newEntry.bitrate = bitrate;

        // "2000" and "1000" use separate lossless lookups and every other bitrate uses the generic
        // music lookup; each callback holds the entry in a final field and passes the result to
        // onGetMusicImp.
        if (bitrate.equals("2000")) {
            OnlineManagerEngine
            .getInstance(mContext)
            .getMusicManager(mContext)
            .getLosslessExpMusicAsync(songId, new MusicManager.MusicListener() {
                private final DownloadEntry mEntry = newEntry;

                @Override
                public void onGetMusic(Music music) {
                    // The returned music is set to bitrate "2000" before handling, because
                    // prepareDownload matches entries and writes the row using music.bitrate.
                    music.bitrate = "2000";
                    onGetMusicImp(mEntry, music);
                }

                @Override
                public void onGetMusicBitrate(Music music) {
                }
            });
        } else if (bitrate.equals("1000")) {
            OnlineManagerEngine
                    .getInstance(mContext)
                    .getLosslessManager(mContext)
                    .getLosslessMusicSync(mContext, songId, new LosslessManager.LosslessListener() {
                        private final DownloadEntry mEntry = newEntry;

                        @Override
                        public void onGetUserSongList(MusicList songlist) {
                        }

                        @Override
                        public void onGetLosslessMusic(Music music) {
                            onGetMusicImp(mEntry, music);
                        }
                    });

        } else {
            OnlineManagerEngine
                    .getInstance(mContext)
                    .getMusicManager(mContext)
                    .getMusicAsync(songId, 2, bitrate, new MusicManager.MusicListener() {
                        private final DownloadEntry mEntry = newEntry;

                        @Override
                        public void onGetMusic(Music music) {
                            onGetMusicImp(mEntry, music);
                        }

                        @Override
                        public void onGetMusicBitrate(Music music) {
                        }
                    });
        }
    }

    /**
     * Runs in the metadata callback. Checks run in order and the first match reports a status and
     * stops: null music 500, copy type null or "3" 601, non-payment 1100, insufficient permissions
     * 1001, lossless factory error 602 (bitrate "1000" only), invalid music 500. Only after all
     * checks pass is the entry filled and queued.
     */
    private void onGetMusicImp(DownloadEntry entry, Music music) {
        if (music == null) {
            LogUtil.d(TAG, "onGet music is null ");
            onDownloadDataChanged(entry, 500);
            return;
        }
        if (music.mCopyType == null || "3".equals(music.mCopyType)) {
            onDownloadDataChanged(entry, 601);
            return;
        }
        if (music.getErrorCode() == BaseObject.ERROR_NON_PAYMENT_ACCOUNT) {
            onDownloadDataChanged(entry, 1100);
            return;
        }
        if (music.getErrorCode() == BaseObject.ERROR_INSUFFICIENT_PERMISSIONS) {
            onDownloadDataChanged(entry, 1001);
            return;
        }
        if (entry.bitrate.equals("1000")
                && music.getErrorCode() == BaseObject.INVALIDE_FACTORY_FOR_LOSSLESS) {
            LogUtil.d(TAG, "sorry, you don't have the authority to download  the lossless music");
            onDownloadDataChanged(entry, 602);
            return;
        }
        if (!music.isValid()) {
            LogUtil.d(TAG, "music.id is null ");
            onDownloadDataChanged(entry, 500);
            return;
        }

        entry.mMusic = music;
        MusicFile musicFile = null;
        // Only the first MusicFile in the item list is used; with no list, or no non-empty link,
        // the entry is reported as 500.
        if (music.getItems() != null) {
            musicFile = (MusicFile) music.getItems().get(0);
        }
        if (musicFile != null && !TextUtil.isEmpty(musicFile.mFileLink)) {
            entry.mUrl = musicFile.mFileLink;
            // Long.parseLong throws NumberFormatException when the file size text is not a whole
            // number.
            entry.mTotalBytes = Long.parseLong(musicFile.mFileSize);
            entry.mPostFix = musicFile.mFileExt;

            // The entry is registered and queued only when prepareDownload inserted a new row;
            // when a row or entry already exists nothing is queued and no status is sent.
            if (prepareDownload(entry)) {
                mThreadManager.addToDownloadEntryMap(entry);
                mThreadManager.addPendingEntry(entry);
                mThreadManager.chooseToStart();
            }
        } else {
            onDownloadDataChanged(entry, 500);
        }
    }
    
    /**
     * Set max downloading size
     */
    public void setMaxDownloadingSize(int size) {
        // Ignored until setThreadManager has run.
        if (mThreadManager == null) {
            return ;
        }
        mThreadManager.setMaxDownloadingSize(size);
    }

    /**
     * Matches by song_id and bitrate with placeholders, so the values are bound instead of pasted
     * into the SQL.
     */
    public static void updateDownloadStatus(long songId, String bitrate, int downloadStatus) {
        String where = new StringBuilder().append("song_id")
                .append(" = ?").append(" AND ")
                .append("bitrate")
                .append(" = ?").toString();
        String[] whereArgs = {
                String.valueOf(songId), bitrate
        };
        ContentValues updateValues = new ContentValues();
        updateValues.put("status",
                downloadStatus);

        updateDownloadStatus(updateValues, where, whereArgs);
    }

    /**
     * The where clause must be complete by itself, since no arguments are bound.
     */
    public static void updateDownloadStatus(final ContentValues updateValues, final String where) {
        updateDownloadStatus(updateValues, where, null);
    }

    /**
     * Adds last_mod with the current time to the passed ContentValues, which changes the caller's
     * object, then queues the update as a Job, so the call returns before the row is written.
     */
    private static void updateDownloadStatus(final ContentValues updateValues, final String where,
            final String[] whereArgs) {
        updateValues.put("last_mod", System.currentTimeMillis());
        Job job = new Job() {
            @Override
            public void run() {
                DBHelper helper = DBHelper.getInstance(DownloadController.mContext,
                        DBHelper.DATABASE_NAME,
                        DBHelper.DATABASE_VERSION);
                helper.update(DBConfig.DownloadItemColumns.getContentUri(), updateValues, where,
                        whereArgs);
            }
        };
        job.setName("updateDownloadStatus thread  : " + where);
        DatabaseThreadPool.submit(job);

    }

    /**
     * Inserts a pending download row for the entry, unless one already exists.
     */
    private boolean prepareDownload(DownloadEntry info) {
        // Returns false without any write when there is no metadata.
        Music music = info.mMusic;
        if (music == null) {
            return false;
        }
        // music.mId must parse as a long, or NumberFormatException is thrown.
        long songId = Long.parseLong(music.mId);
        DownloadEntry existing = mThreadManager.getDownloadEntry(songId, music.bitrate);
        if (existing != null) {
            return false;
        }
        String url = info.mUrl;
        String fileTitle = music.mTitle;
        String fileDir = DownloadHelper.DEFAULT_DL_SUBDIR;
        String fileArtist = music.mArtist;
        String fileAlbum = music.mAlbumTitle;
        String cover = music.mPicBig;
        String bitrate = music.bitrate;

        // The readable name is built from artist, album, title and bitrate; save_name stores its
        // MD5 while file_name keeps the readable form.
        String fileName = MusicHelper.generateFileName(fileArtist, fileAlbum, fileTitle, bitrate, null);
        String fileNameMd5 = MD5Util.encode(fileName);
        LogUtil.d("SongFileName", "fileName : " + fileName);
        String lyricUrl = "";
        info.mFileName = fileName;
        long currentTime = System.currentTimeMillis();
        ContentValues values = new ContentValues();
        values.put("url", url);
        values.put("url_md", info.mUrlDigest);
        values.put("album", fileAlbum);
        values.put("artist", fileArtist);
        values.put("singer_img", cover);
        values.put("track_title", fileTitle);
        values.put("lyric_url", lyricUrl);
        values.put("save_path", fileDir);
        values.put("save_name", fileNameMd5);
        values.put("file_name", fileName);
        values.put("postfix", info.mPostFix);
        values.put("added_time", currentTime);
        values.put("last_mod", currentTime);
        // New rows start at status 190 with visibility 1; the same values are copied into the
        // entry after the insert succeeds.
        values.put("status", 190);
        values.put("visibility", 1);
        values.put("song_id", songId);
        values.put("bitrate", bitrate);

        String whereSelect = "song_id=? and bitrate=?";
        String orderBy = "added_time DESC";

        String[] whereArgs = {
                String.valueOf(info.mMusicId), bitrate
        };
        // Query and insert run on the calling thread, not on DatabaseThreadPool; any existing row
        // for this song id and bitrate makes the method return false without inserting.
        Cursor cursor = DBHelper.getInstance(mContext,
                DBHelper.DATABASE_NAME,
                DBHelper.DATABASE_VERSION).query(DBConfig.DownloadItemColumns.getContentUri(),
                null, whereSelect, whereArgs, orderBy);

        if ((cursor != null) && (cursor.getCount() > 0)) {
            cursor.close();
            cursor = null;
            return false;
        }

        if (cursor != null) {
            cursor.close();
            cursor = null;
        }

        // The row id is parsed from the returned Uri and written into the entry along with the
        // stored values, zero current bytes and status 190.
        Uri rowUri = DBHelper.getInstance(mContext, 
                DBHelper.DATABASE_NAME,
                DBHelper.DATABASE_VERSION).insert(
                DBConfig.DownloadItemColumns.getContentUri(), values);

        if (rowUri != null) {
            long rowId = ContentUris.parseId(rowUri);
            LogUtil.d(TAG, "prepareDownload songId : " + songId + " row idxxx : " + rowId);

            if (info != null) {
                info.update((int) rowId, url, info.mUrlDigest, fileTitle, fileArtist, fileAlbum,
                        cover, lyricUrl, fileDir, fileName, fileNameMd5, info.mPostFix, currentTime,
                        currentTime, 1, 0, 190, info.mTotalBytes, 0L, false,
                        songId);
            }
        } else {
            // A null Uri means the insert failed; the listener gets 491 and nothing is queued.
            LogUtil.d(TAG, "prepareDownload error songId : " + songId + " row id : " + rowUri);
            onDownloadDataChanged(info, 491);
            return false;
        }
        return true;

    }



    /**
     * Acts only when the thread manager reports that it paused the download.
     */
    public void pauseDownload(long songId, String bitrate) {
        LogUtil.d(TAG, "pauseDownload songId : " + songId + " bitrate = " + bitrate);
        if (mThreadManager == null) {
            return ;
        }
        boolean paused = mThreadManager.pauseDownload(songId, bitrate);
        if (!paused) {
            return ;
        }
        // The status = 192 condition limits the update to a row still marked running; rows in any
        // other state keep their status.
        String where = new StringBuilder()
                .append("song_id")
                .append(" = ?")
                .append(" AND ")
                .append("bitrate")
                .append(" = ?")
                .append(" AND ")
                .append("status")
                .append(" = ")
                .append(192)
                .toString();
        String[] whereArgs = {
                String.valueOf(songId), bitrate
        };

        // Stores the in-memory byte count in current_bytes together with status 193.
        DownloadEntry entry = this.getDownloadEntry(songId, bitrate);
        LogUtil.d(TAG, "entry.mCurrentBytes:" + entry.mCurrentBytes);
        ContentValues updateValues = new ContentValues();
        updateValues.put("status",
                193);
        updateValues.put("current_bytes",
                entry.mCurrentBytes);
        updateDownloadStatus(updateValues, where, whereArgs);

        // The listener is told at once, without waiting for the queued database update.
        DownloadManager.DownloadProgressListener listener = mDownloadListeners.get(songId);
        if (listener != null) {
            listener.onDownloadStatusChanged(songId, 193);
        }
    }

    /**
     * Acts only when the thread manager resumed the download; the row goes back to 190 while the
     * listener is told 192.
     */
    public void resumeDownload(long songId, String bitrate) {
        if (mThreadManager == null) {
            return ;
        }

        boolean resumed = mThreadManager.resumeDownload(songId, bitrate);
        if (!resumed) {
            return ;
        }
        updateDownloadStatus(songId, bitrate, 190);
        DownloadManager.DownloadProgressListener listener = mDownloadListeners.get(songId);
        if (listener != null) {
            listener.onDownloadStatusChanged(songId, 192);
        }
    }

    /**
     * Removes the oldest finished rows (status 200 or more, sorted by last_mod ascending) beyond
     * maxRows and returns their _data paths; returns null when the query gives no cursor and an
     * empty list when nothing is removed.
     */
    public ArrayList<String> trim(int maxRows) {

        ArrayList<String> paths = new ArrayList<String>();
        Cursor findCursor = DBHelper.getInstance(mContext, 
                DBHelper.DATABASE_NAME,
                DBHelper.DATABASE_VERSION).query(
                DBConfig.DownloadItemColumns.getContentUri(),
                new String[] {
                        "_id", "_data"
                }, "status" + " >= " + "200", null,
                "last_mod");
        if (findCursor == null) {
            LogUtil.d(TAG, "++++null cursor in trimDatabase ");
            return null;
        } else {
            LogUtil.d(TAG, "++++trim cursor.getCount() : " + findCursor.getCount());
        }

        ArrayList<Long> deletedIds = new ArrayList<Long>();
        if (findCursor.moveToFirst()) {
            // numDelete is the excess over maxRows: 5 finished rows with maxRows 3 give 2, so the
            // two rows with the smallest last_mod are collected. The loop also stops once maxRows
            // ids are collected or the cursor ends, and a zero or negative excess collects
            // nothing.
            int numDelete = findCursor.getCount() - maxRows;
            final int colId = findCursor.getColumnIndexOrThrow("_id");
            final int colData = findCursor.getColumnIndexOrThrow("_data");

            for (; numDelete > 0; --numDelete) {
                deletedIds.add(findCursor.getLong(colId));
                paths.add(findCursor.getString(colData));

                if (deletedIds.size() >= maxRows) {
                    break;
                }
                if (!findCursor.moveToNext()) {
                    break;
                }
            }
        }
        if (findCursor != null) {
            findCursor.close();
            findCursor = null;
        }

        LogUtil.d(TAG, "+++trimDatabase,delete size;" + deletedIds.size());
        // Ids are written into the SQL as a literal list, for example _id IN(4,7); they come from
        // the cursor as longs, so no arguments are bound.
        StringBuilder inString = new StringBuilder();
        if (deletedIds.size() > 0) {
            inString.append("_id");
            inString.append(" IN(");
            for (int i = 0; i < deletedIds.size(); i++) {
                inString.append(deletedIds.get(i));
                if (i != deletedIds.size() - 1) {
                    inString.append(",");
                }
            }
            inString.append(")");
            LogUtil.d(TAG, "+++trimDatabase,sql:" + inString.toString());

            // Deletes synchronously on the calling thread, unlike the pooled Jobs.
            DBHelper.getInstance(mContext, DBHelper.DATABASE_NAME, DBHelper.DATABASE_VERSION)
                    .delete(
                            DBConfig.DownloadItemColumns.getContentUri(),
                            inString.toString(), null);
            return paths;
        }
        return paths;
    }

    /**
     * Reads only the thread manager's in-memory map, never the database; setThreadManager must
     * have run first.
     */
    public DownloadEntry getDownloadEntry(long songId, String bitrate) {
        return mThreadManager.getDownloadEntry(songId, bitrate);
    }
}
