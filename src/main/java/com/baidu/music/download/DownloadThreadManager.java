package com.baidu.music.download;

import android.content.Context;
import android.database.Cursor;

import com.baidu.music.download.db.DBConfig;
import com.baidu.music.download.db.DBHelper;
import com.baidu.music.model.DownloadEntry;
import com.baidu.music.util.LogUtil;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;

/**
 * The download queue that DownloadController drives. Entries are kept by song id and bitrate and
 * are loaded from the download table when the manager is built. Pending entries wait in arrival
 * order; chooseToStart runs a DownloadThread for each of them while fewer than the maximum are
 * running.
 */
public class DownloadThreadManager {

    private static final String TAG = "DownloadThreadManager";

    private Context mContext;
    private HashMap<String, DownloadEntry> mDownloadEntryMap = new HashMap<String, DownloadEntry>();
    private LinkedList<DownloadEntry> mPendingEntries = new LinkedList<DownloadEntry>();
    private int mMaxDownloadingSize = DownloadHelper.MAX_DOWNLOAD_THREADS;

    public DownloadThreadManager(Context context) {
        mContext = context;
        loadDownloadEntries();
    }

    private static String getKey(long songId, String bitrate) {
        return songId + "_" + bitrate;
    }

    /**
     * Rows left at 190 or 192 belong to downloads that stopped with the process; they are held as
     * paused (193) until they are added or resumed again.
     */
    private void loadDownloadEntries() {
        Cursor cursor = DBHelper.getInstance(mContext, DBHelper.DATABASE_NAME, DBHelper.DATABASE_VERSION).query(
                DBConfig.DownloadItemColumns.getContentUri(), null, null, null, null);
        if (cursor == null) {
            LogUtil.d(TAG, "loadDownloadEntries cursor == null");
            return;
        }
        try {
            while (cursor.moveToNext()) {
                String bitrate = cursor.getString(cursor.getColumnIndexOrThrow("bitrate"));
                int status = cursor.getInt(cursor.getColumnIndexOrThrow("status"));
                if (status == 190 || status == 192) {
                    status = 193;
                }
                DownloadEntry entry = new DownloadEntry(
                        cursor.getInt(cursor.getColumnIndexOrThrow("_id")),
                        cursor.getString(cursor.getColumnIndexOrThrow("url")),
                        cursor.getString(cursor.getColumnIndexOrThrow("url_md")),
                        cursor.getString(cursor.getColumnIndexOrThrow("track_title")),
                        cursor.getString(cursor.getColumnIndexOrThrow("artist")),
                        cursor.getString(cursor.getColumnIndexOrThrow("album")),
                        cursor.getString(cursor.getColumnIndexOrThrow("singer_img")),
                        cursor.getString(cursor.getColumnIndexOrThrow("lyric_url")),
                        cursor.getString(cursor.getColumnIndexOrThrow("save_path")),
                        cursor.getString(cursor.getColumnIndexOrThrow("file_name")),
                        cursor.getString(cursor.getColumnIndexOrThrow("save_name")),
                        cursor.getString(cursor.getColumnIndexOrThrow("postfix")),
                        cursor.getLong(cursor.getColumnIndexOrThrow("added_time")),
                        cursor.getLong(cursor.getColumnIndexOrThrow("last_mod")),
                        cursor.getInt(cursor.getColumnIndexOrThrow("visibility")),
                        cursor.getInt(cursor.getColumnIndexOrThrow("control")),
                        status,
                        cursor.getLong(cursor.getColumnIndexOrThrow("total_bytes")),
                        cursor.getLong(cursor.getColumnIndexOrThrow("current_bytes")),
                        cursor.getInt(cursor.getColumnIndexOrThrow("scanned")) == 1,
                        cursor.getLong(cursor.getColumnIndexOrThrow("song_id")),
                        bitrate);
                entry.mData = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
                entry.mIsLossless = DownloadHelper.isLosslessBitrate(bitrate);
                try {
                    entry.mIsHD = DownloadHelper.isHDBitrate(bitrate);
                } catch (NumberFormatException | NullPointerException e) {
                    entry.mIsHD = false;
                }
                mDownloadEntryMap.put(getKey(entry.mMusicId, bitrate), entry);
            }
        } finally {
            cursor.close();
        }
        LogUtil.d(TAG, "loadDownloadEntries size = " + mDownloadEntryMap.size());
    }

    public synchronized DownloadEntry getDownloadEntry(long songId, String bitrate) {
        return mDownloadEntryMap.get(getKey(songId, bitrate));
    }

    public synchronized void addToDownloadEntryMap(DownloadEntry entry) {
        if (entry == null) {
            return;
        }
        mDownloadEntryMap.put(getKey(entry.mMusicId, entry.bitrate), entry);
    }

    /**
     * Queues the entry as pending (190). An entry already pending or running is left as it is.
     */
    public synchronized void addPendingEntry(DownloadEntry entry) {
        if (entry == null || entry.isPending || entry.isRunning) {
            return;
        }
        entry.mDownloadStatus = 190;
        entry.isPending = true;
        mPendingEntries.add(entry);
    }

    /**
     * Starts pending entries, oldest first, while fewer than the maximum are running. An entry
     * whose previous thread has not ended yet stays queued until that thread is gone.
     */
    public synchronized void chooseToStart() {
        int running = 0;
        for (DownloadEntry entry : mDownloadEntryMap.values()) {
            if (entry.isRunning) {
                running++;
            }
        }
        for (DownloadEntry entry : new LinkedList<DownloadEntry>(mPendingEntries)) {
            if (running >= mMaxDownloadingSize) {
                break;
            }
            if (entry.mHasActiveThread) {
                continue;
            }
            mPendingEntries.remove(entry);
            entry.isPending = false;
            entry.isRunning = true;
            entry.mHasActiveThread = true;
            DownloadThread thread = new DownloadThread(mContext, entry, this);
            entry.mDownloadThread = thread;
            running++;
            LogUtil.d(TAG, "chooseToStart songId = " + entry.mMusicId + " bitrate = " + entry.bitrate);
            thread.start();
        }
    }

    /**
     * Sizes below 1 are ignored. A larger size starts waiting entries at once; a smaller one lets
     * running downloads finish.
     */
    public void setMaxDownloadingSize(int size) {
        if (size < 1) {
            return;
        }
        synchronized (this) {
            mMaxDownloadingSize = size;
        }
        chooseToStart();
    }

    /**
     * Stops a running entry or takes a pending one off the queue and marks it paused (193). The
     * partial file is kept for resuming. Returns false when there was nothing to pause.
     */
    public synchronized boolean pauseDownload(long songId, String bitrate) {
        DownloadEntry entry = getDownloadEntry(songId, bitrate);
        if (entry == null) {
            return false;
        }
        if (entry.isRunning) {
            entry.isRunning = false;
            entry.mDownloadStatus = 193;
            if (entry.mDownloadThread != null) {
                entry.mDownloadThread.stopDownload();
            }
            chooseToStart();
            return true;
        }
        if (entry.isPending) {
            mPendingEntries.remove(entry);
            entry.isPending = false;
            entry.mDownloadStatus = 193;
            return true;
        }
        return false;
    }

    /**
     * Queues a paused entry again; it continues from the partial file. Returns false when the
     * entry is unknown, already queued or running, or not paused.
     */
    public boolean resumeDownload(long songId, String bitrate) {
        synchronized (this) {
            DownloadEntry entry = getDownloadEntry(songId, bitrate);
            if (entry == null || entry.isPending || entry.isRunning
                    || entry.mDownloadStatus != 193) {
                return false;
            }
            addPendingEntry(entry);
        }
        chooseToStart();
        return true;
    }

    /**
     * Stops the entry, takes it off the queue and removes its partial and finished files. With
     * deleteEntry the entry is also forgotten; otherwise it stays known as cancelled (490).
     */
    public void deleteDownload(long songId, String bitrate, boolean deleteEntry) {
        DownloadEntry entry;
        synchronized (this) {
            String key = getKey(songId, bitrate);
            entry = mDownloadEntryMap.get(key);
            if (entry == null) {
                return;
            }
            boolean wasRunning = entry.isRunning;
            if (entry.isRunning && entry.mDownloadThread != null) {
                entry.mDownloadThread.stopDownload();
            }
            mPendingEntries.remove(entry);
            entry.isPending = false;
            entry.isRunning = false;
            entry.mDownloadStatus = 490;
            if (deleteEntry) {
                mDownloadEntryMap.remove(key);
            }
            if (wasRunning) {
                chooseToStart();
            }
        }
        String path = DownloadThread.getFilePath(entry);
        if (path != null) {
            new File(path).delete();
            new File(path + DownloadHelper.TEMP_POSTFIX).delete();
        }
    }

    /**
     * Called by a DownloadThread as it ends. The final status is taken only if the entry was not
     * paused or deleted meanwhile; returns whether it was taken.
     */
    synchronized boolean onThreadFinished(DownloadThread thread, DownloadEntry entry, int status) {
        boolean taken = false;
        if (entry.mDownloadThread == thread) {
            if (!thread.isStopped()) {
                entry.mDownloadStatus = status;
                entry.isRunning = false;
                taken = true;
            }
            entry.mDownloadThread = null;
            entry.mHasActiveThread = false;
        }
        chooseToStart();
        return taken;
    }
}
