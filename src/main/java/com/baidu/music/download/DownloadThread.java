/*
 * Runs one download entry on its own thread. run marks the row running, calls download for the
 * HTTP transfer, and in its finally block shuts down the HTTP client if one was made and reports
 * the status to DownloadThreadManager.onThreadFinished. Only when that call returns true are the
 * final status, byte counts and, on success, the file path written to the row, logged and posted
 * to DownloadController. stopDownload may be called from another thread at any time, so download
 * checks the stop flag before connecting, on each read and after the loop. Every DownloadLog call
 * is made while holding the log instance's lock.
 */
package com.baidu.music.download;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.music.download.db.DBConfig;
import com.baidu.music.download.db.DBHelper;
import com.baidu.music.log.DownloadLog;
import com.baidu.music.model.DownloadEntry;
import com.baidu.music.net.HttpHelper;
import com.baidu.music.util.LogUtil;
import com.baidu.utils.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Transfers one entry's song file over HTTP into savePath/fileName.postFix. The bytes go to a
 * ".temp" file first, which a later run continues with a Range request, and it is renamed when
 * complete. The entry runs at 192 and ends at 200, at the HTTP error status the server answered,
 * at 495 when the transfer broke off, or at 492 when the file could not be written. Status and
 * progress reach DownloadController on the main thread.
 */
public class DownloadThread extends Thread {

    private static final String TAG = "DownloadThread";

    /**
     * Values written to the row's status column and passed to DownloadController; 494 is returned
     * when the server's code is neither a usable answer nor one that DownloadHelper.isStatusError
     * accepts.
     */
    private static final int STATUS_RUNNING = 192;
    private static final int STATUS_SUCCESS = 200;
    private static final int STATUS_FILE_ERROR = 492;
    private static final int STATUS_UNHANDLED_HTTP_CODE = 494;
    private static final int STATUS_HTTP_DATA_ERROR = 495;

    private static final int TIMEOUT = 60;

    /**
     * One handler on the main looper is shared by all threads, so status and progress posts run in
     * order on the UI thread.
     */
    private static Handler mMainHandler = new Handler(Looper.getMainLooper());

    private Context mContext;
    private DownloadEntry mEntry;
    private DownloadThreadManager mManager;
    /**
     * Volatile because stopDownload writes these fields from another thread. mRequest holds the
     * live request so that a blocked execute or read can be aborted.
     */
    private volatile boolean mStopped = false;
    private volatile HttpGet mRequest;
    private DefaultHttpClient mClient;

    DownloadThread(Context context, DownloadEntry entry, DownloadThreadManager manager) {
        super("DownloadThread songId = " + entry.mMusicId);
        mContext = context;
        mEntry = entry;
        mManager = manager;
    }

    /**
     * savePath/fileName.postFix, the path DownloadController checks for a finished song; null
     * when the entry has no save path or file name.
     */
    static String getFilePath(DownloadEntry entry) {
        if (entry.mSavePath == null || entry.mFileName == null) {
            return null;
        }
        // For example, savePath /sdcard/music, fileName song and postFix mp3 give
        // /sdcard/music/song.mp3. A null postFix is joined as the text "null".
        return entry.mSavePath + File.separator + entry.mFileName + "." + entry.mPostFix;
    }

    /**
     * Makes the thread end without a final status; the partial file stays for resuming.
     */
    void stopDownload() {
        mStopped = true;
        HttpGet request = mRequest;
        if (request != null) {
            request.abort();
        }
    }

    boolean isStopped() {
        return mStopped;
    }

    @Override
    public void run() {
        // Starts as 495 so that a throw before download returns still ends as a broken-off
        // transfer.
        int status = STATUS_HTTP_DATA_ERROR;
        DownloadLog dlLog = DownloadLog.createInstance(mContext);
        long downloadId;
        synchronized (dlLog) {
            downloadId = dlLog.beginDlAction(mEntry);
        }
        try {
            // If the thread was stopped before it started, the running update is skipped. download
            // is still called and returns an error status at its own checks.
            if (!mStopped) {
                mEntry.mDownloadStatus = STATUS_RUNNING;
                ContentValues values = new ContentValues();
                values.put("status", STATUS_RUNNING);
                values.put("postfix", mEntry.mPostFix);
                values.put("total_bytes", mEntry.mTotalBytes);
                updateRow(values);
                notifyStatus(STATUS_RUNNING);
            }
            status = download(dlLog, downloadId);
        } catch (Throwable e) {
            LogUtil.e(TAG, "download failed : " + e);
            status = STATUS_HTTP_DATA_ERROR;
        } finally {
            // Cleared so that a later stopDownload does not abort a request that has already
            // finished.
            mRequest = null;
            if (mClient != null) {
                mClient.getConnectionManager().shutdown();
            }
            // When this returns false, nothing more is logged, written or posted, and the row
            // keeps its last saved state.
            boolean taken = mManager.onThreadFinished(this, mEntry, status);
            if (taken) {
                synchronized (dlLog) {
                    dlLog.endDlAction(downloadId, status == STATUS_SUCCESS);
                    dlLog.sendDlLog(downloadId);
                }
                ContentValues values = new ContentValues();
                values.put("status", status);
                values.put("current_bytes", mEntry.mCurrentBytes);
                values.put("total_bytes", mEntry.mTotalBytes);
                values.put("postfix", mEntry.mPostFix);
                if (status == STATUS_SUCCESS) {
                    values.put("_data", mEntry.mData);
                }
                updateRow(values);
                notifyStatus(status);
            }
        }
    }

    private int download(DownloadLog dlLog, long downloadId) throws IOException {
        String path = getFilePath(mEntry);
        if (path == null) {
            return STATUS_FILE_ERROR;
        }
        if (!FileUtil.checkDir(mEntry.mSavePath)) {
            LogUtil.e(TAG, "can not create " + mEntry.mSavePath);
            return STATUS_FILE_ERROR;
        }
        File target = new File(path);
        File temp = new File(path + DownloadHelper.TEMP_POSTFIX);
        // Resuming uses the temp file's length as the start. For example, a 307200-byte temp file
        // sends Range bytes=307200-.
        long offset = temp.exists() ? temp.length() : 0;

        HttpGet request = new HttpGet(mEntry.mUrl);
        request.setHeader("User-Agent", DownloadHelper.DEFAULT_USER_AGENT);
        if (offset > 0) {
            request.setHeader("Range", "bytes=" + offset + "-");
        }
        // The request is published before the stop check. A stop that arrives after this line
        // aborts it, and a stop that arrived earlier is caught by the check.
        mRequest = request;
        if (mStopped) {
            return STATUS_HTTP_DATA_ERROR;
        }

        // Kept in a field so that run's finally block can shut down its connection manager.
        mClient = HttpHelper.createHttpClient(TIMEOUT, true);
        HttpResponse response;
        synchronized (dlLog) {
            dlLog.beginDlConnect(downloadId);
        }
        try {
            response = mClient.execute(request);
        } catch (IOException e) {
            synchronized (dlLog) {
                dlLog.endDlConnect(downloadId, false);
            }
            throw e;
        }
        int code = response.getStatusLine().getStatusCode();
        // Appending needs both a Range request and a 206 answer. A 206 when no Range was sent
        // fails the check below and is treated as an error.
        boolean append = offset > 0 && code == HttpStatus.SC_PARTIAL_CONTENT;
        synchronized (dlLog) {
            dlLog.endDlConnect(downloadId, code == HttpStatus.SC_OK || append);
        }
        if (code != HttpStatus.SC_OK && !append) {
            request.abort();
            LogUtil.e(TAG, "http status " + code + " for songId = " + mEntry.mMusicId);
            return DownloadHelper.isStatusError(code) ? code : STATUS_UNHANDLED_HTTP_CODE;
        }
        if (!append) {
            // A full answer, also to a Range request, starts the file again.
            offset = 0;
        }
        HttpEntity entity = response.getEntity();
        // getContentLength is negative when unknown, and then mTotalBytes keeps its earlier value.
        // With offset 1000 and length 4000, the total becomes 5000.
        long length = entity.getContentLength();
        if (length > 0) {
            mEntry.mTotalBytes = offset + length;
        }
        mEntry.mCurrentBytes = offset;

        InputStream in = null;
        FileOutputStream out = null;
        try {
            in = entity.getContent();
            try {
                // With append false the temp file is truncated, so a full answer overwrites any
                // partial data.
                out = new FileOutputStream(temp, append);
            } catch (IOException e) {
                LogUtil.e(TAG, "can not write " + temp + " : " + e);
                return STATUS_FILE_ERROR;
            }
            byte[] buffer = new byte[DownloadHelper.BUFFER_SIZE];
            long lastBytes = offset;
            long lastTime = System.currentTimeMillis();
            int read;
            while (!mStopped && (read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                mEntry.mCurrentBytes += read;
                long now = System.currentTimeMillis();
                // Progress is saved and posted only after more than MIN_PROGRESS_STEP bytes and
                // more than MIN_PROGRESS_TIME milliseconds since the last update. This keeps
                // database writes and main-thread posts sparse.
                if (mEntry.mCurrentBytes - lastBytes > DownloadHelper.MIN_PROGRESS_STEP
                        && now - lastTime > DownloadHelper.MIN_PROGRESS_TIME) {
                    lastBytes = mEntry.mCurrentBytes;
                    lastTime = now;
                    ContentValues values = new ContentValues();
                    values.put("current_bytes", mEntry.mCurrentBytes);
                    updateRow(values);
                    notifyProgress();
                }
            }
        } catch (IOException e) {
            // An abort from stopDownload shows up as an IOException; it is returned as 495 instead
            // of being thrown.
            if (mStopped) {
                return STATUS_HTTP_DATA_ERROR;
            }
            throw e;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    LogUtil.e(TAG, "close " + temp + " : " + e);
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // the connection is dropped either way
                }
            }
        }
        if (mStopped) {
            return STATUS_HTTP_DATA_ERROR;
        }
        // The short-transfer check runs only when the length was known. With total 5000, ending at
        // 4500 returns 495 and leaves the temp file for a later Range request.
        if (length > 0 && mEntry.mCurrentBytes < mEntry.mTotalBytes) {
            LogUtil.e(TAG, "transfer ended at " + mEntry.mCurrentBytes + " of " + mEntry.mTotalBytes);
            return STATUS_HTTP_DATA_ERROR;
        }
        // When the length was unknown, the total becomes the bytes actually received.
        mEntry.mTotalBytes = mEntry.mCurrentBytes;
        // File.renameTo onto an existing file can fail on some platforms, so an old finished file
        // is removed first.
        if (target.exists()) {
            target.delete();
        }
        if (!temp.renameTo(target)) {
            LogUtil.e(TAG, "can not rename " + temp + " to " + target);
            return STATUS_FILE_ERROR;
        }
        // run writes this path to the _data column only when the status is success.
        mEntry.mData = target.getAbsolutePath();
        return STATUS_SUCCESS;
    }

    /**
     * Writes the values into the entry's row (matched by its row id), stamping last_mod.
     */
    private void updateRow(ContentValues values) {
        // last_mod is the current time in milliseconds since the epoch.
        values.put("last_mod", System.currentTimeMillis());
        DBHelper.getInstance(mContext, DBHelper.DATABASE_NAME, DBHelper.DATABASE_VERSION).update(
                ContentUris.withAppendedId(DBConfig.DownloadItemColumns.getContentUri(), mEntry.mId),
                values, null, null);
    }

    private void notifyStatus(final int status) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                // mEntry is the same object the thread keeps updating. The controller reads its
                // fields when the post runs, so byte counts may be newer than at posting time;
                // only status is captured.
                DownloadController.getInstance(mContext).onDownloadDataChanged(mEntry, status);
            }
        });
    }

    private void notifyProgress() {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                DownloadController.getInstance(mContext).onDownloadProgressChanged(mEntry);
            }
        });
    }
}
