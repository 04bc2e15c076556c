/*
 * Wraps DownloadController as a singleton. It checks the music id (and, for most calls, the
 * bitrate), turns the download type into the bitrate string, and forwards add, delete, pause,
 * resume, entry lookup and listener calls. The save directory goes to DownloadHelper, and opening
 * and closing the download database goes to DBHelper. The controller is set up once in the
 * constructor with the Context of the first getInstance call, and every later call shares it.
 */
package com.baidu.music.manager;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.music.download.DownloadController;
import com.baidu.music.download.DownloadHelper;
import com.baidu.music.download.db.DBHelper;
import com.baidu.music.model.DownloadEntry;
import com.baidu.music.model.Music;
import com.baidu.music.util.LogUtil;
import com.baidu.utils.TextUtil;

public class DownloadManager {
    
    private static DownloadManager instance;
    private DownloadController mDownloadController;
    private static final String DEFAULT_DOWNLOAD_BITRATE = "128";
    /**
     * Fixed bitrate strings that replace the caller's bitrate when the type is lossless or
     * lossless-experience.
     */
    public static final String LOSSLESS_DOWNLOAD_BITRATE = "1000";
    public static final String LOSSLESS_DOWNLOAD_EXPERIENCE = "2000";
    /**
     * Only types 2 and 3 change the bitrate; any other value, 1 included, passes the caller's
     * bitrate through unchanged.
     */
    public static final int DOWNLOAD_TYPE_DEFAULT = 1;
    public static final int DOWNLOAD_TYPE_LOSSLESS = 2;
    public static final int DOWNLOAD_TYPE_LOSSLESS_EXP = 3;
    
    private static String TAG = DownloadManager.class.getSimpleName();
    
    /**
     * Double-checked creation; the first Context wins and later ones are ignored.
     */
    public static DownloadManager getInstance(Context context) {
        
        if (instance != null) {
            return instance;
        }
        
        synchronized (DownloadManager.class) {
            
            if (instance == null) {
                instance = new DownloadManager(context);
            }
        }
        return instance;
    }
    
    /**
     * setThreadManager is called right after the controller is obtained, before any download call
     * can reach it.
     */
    protected DownloadManager(Context context) {
        mDownloadController = DownloadController.getInstance(context);
        mDownloadController.setThreadManager();
    }
    
    /**
     * Only the id is checked here; the bitrate is not tested for emptiness. Example:
     * addDownload(42, "320", 2) queues bitrate "1000", while addDownload(42, "320", 1) queues
     * "320".
     */
    public void addDownload(long musicId, String bitrate, int type) {
        
        LogUtil.d(TAG, "in addDownload musicId = " + musicId + " bitrate = "
                + bitrate);
        
        if (!Music.isValidId(musicId)) {
            return;
        }
        if (type == DOWNLOAD_TYPE_LOSSLESS) {
            mDownloadController.addDownload(musicId, LOSSLESS_DOWNLOAD_BITRATE);
        } else if (type == DOWNLOAD_TYPE_LOSSLESS_EXP) {
            mDownloadController.addDownload(musicId, LOSSLESS_DOWNLOAD_EXPERIENCE);
        } else {
            mDownloadController.addDownload(musicId, bitrate);
        }
    }

    public void setMaxDownloadingSize(int size) {
        
        if (mDownloadController == null) {
            return ;
        }
        
        mDownloadController.setMaxDownloadingSize(size);
    }
    
    /**
     * An empty bitrate stops the call even for the lossless types, whose bitrate would then be
     * replaced.
     */
    public void deleteDownload(long musicId, String bitrate, int type) {
        
        LogUtil.d(TAG, "in deleteDownload musicId = " + musicId + " bitrate = "
                + bitrate);
        
        if (!Music.isValidId(musicId) || TextUtil.isEmpty(bitrate)) {
            return;
        }
        if (type == DOWNLOAD_TYPE_LOSSLESS) {
            mDownloadController.deleteDownload(musicId, LOSSLESS_DOWNLOAD_BITRATE);
        } else if (type == DOWNLOAD_TYPE_LOSSLESS_EXP) {
            mDownloadController.deleteDownload(musicId, LOSSLESS_DOWNLOAD_EXPERIENCE);
        } else {
            mDownloadController.deleteDownload(musicId, bitrate);
        }
    }
    
    /**
     * Same checks and type-to-bitrate mapping as deleteDownload, so a pause must name the same id
     * and type used when the download was added.
     */
    public void pauseDownload(long musicId, String bitrate, int type) {
        
        LogUtil.d(TAG, "in pauseDownload musicId = " + musicId + " bitrate = "
                + bitrate);
        
        if (!Music.isValidId(musicId) || TextUtil.isEmpty(bitrate)) {
            return;
        }
        if (type == DOWNLOAD_TYPE_LOSSLESS) {
            mDownloadController.pauseDownload(musicId, LOSSLESS_DOWNLOAD_BITRATE);
        } else if (type == DOWNLOAD_TYPE_LOSSLESS_EXP) {
            mDownloadController.pauseDownload(musicId, LOSSLESS_DOWNLOAD_EXPERIENCE);
        } else {
            mDownloadController.pauseDownload(musicId, bitrate);
        }
    }
    
    /**
     * Mirrors pauseDownload; the mapped bitrate has to match the one the download was added with.
     */
    public void resumeDownload(long musicId, String bitrate, int type) {
        
        LogUtil.d(TAG, "in resumeDownload musicId = " + musicId + " bitrate = "
                + bitrate);
        
        if (!Music.isValidId(musicId) || TextUtil.isEmpty(bitrate)) {
            return;
        }
        if (type == DOWNLOAD_TYPE_LOSSLESS) {
            mDownloadController.resumeDownload(musicId, LOSSLESS_DOWNLOAD_BITRATE);
        } else if (type == DOWNLOAD_TYPE_LOSSLESS_EXP) {
            mDownloadController.resumeDownload(musicId, LOSSLESS_DOWNLOAD_EXPERIENCE);
        } else {
            mDownloadController.resumeDownload(musicId, bitrate);
        }
    }
    
    /**
     * Static helper, so the path applies no matter which instance calls it.
     */
    public void setSavePath(String path) {
        DownloadHelper.setDirPath(path);
    }
    
    /**
     * Returns null for an invalid id or an empty bitrate; otherwise it returns the controller's
     * entry for the mapped bitrate.
     */
    public DownloadEntry getDownloadEntryInfo(long musicId, String bitrate,
            int type) {

        LogUtil.d(TAG, "in getDownloadEntryInfo musicId = " + musicId	+ "bitrate:" + bitrate);
        
        if (!Music.isValidId(musicId) || TextUtils.isEmpty(bitrate)) {
            return null;
        }
        if (type == DOWNLOAD_TYPE_LOSSLESS) {
            return mDownloadController.getDownloadEntry(musicId, LOSSLESS_DOWNLOAD_BITRATE);
        } else if (type == DOWNLOAD_TYPE_LOSSLESS_EXP) {
            return mDownloadController.getDownloadEntry(musicId, LOSSLESS_DOWNLOAD_EXPERIENCE);
        } else {
            return mDownloadController.getDownloadEntry(musicId, bitrate);
        }
    }

    /**
     * Both callbacks carry the music id, so one listener can tell which download changed.
     */
    public interface DownloadProgressListener {

        void onDownloadStatusChanged(long musicId, int status);

        void onDownloadProgressChanged(long musicId, long progress, long total);

    }

    /**
     * Listeners are keyed by music id alone, not by bitrate; invalid ids and null listeners are
     * ignored.
     */
    public void addDownloadListener(long musicId, DownloadProgressListener listener) {
        
        LogUtil.d(TAG, "in addListener musicId =" + musicId);
        
        if (!Music.isValidId(musicId)) {
            return ;
        }
        if (null == listener) {
            // do not allow null listener
            return ;
        }
        
        mDownloadController.addListener(musicId, listener);
    }
    
    /**
     * Removal is by music id, so it covers every bitrate of that track.
     */
    public void deleteDownloadListener(long musicId) {
        
        LogUtil.d(TAG, "in deleteDownloadListener musicId =" + musicId);
        
        if (!Music.isValidId(musicId)) {
            return ;
        }
        
        mDownloadController.removeListener(musicId);
    }
    
    /**
     * Uses the same database name and arguments as openDownloadDB, so both calls target the same
     * helper settings.
     */
    public void closeDownloadDB(Context context) {
        DBHelper.getInstance(context, "TingMp3DB.db", 2).closeDataBase();

    }
    
    public void openDownloadDB(Context context) {
        DBHelper.getInstance(context, "TingMp3DB.db", 2).openDataBase();
    }
}
