/*
 * Singleton front end for song downloads. Public calls are checked and passed on to one shared
 * DownloadController: add, delete, pause, resume, entry lookup, listener registration and the
 * concurrent-download limit. When a lossless flag is set, the caller's bitrate is replaced by the
 * fixed lossless bitrate. The save directory is set through DownloadHelper, and the download
 * database is opened and closed through DBHelper. getInstance must be called first, because the
 * constructor prepares the controller's thread manager.
 */
package com.baidu.music.download;

import android.content.Context;

import com.baidu.music.download.db.DBHelper;
import com.baidu.music.model.DownloadEntry;
import com.baidu.music.model.Music;
import com.baidu.music.util.LogUtil;
import com.baidu.utils.TextUtil;

public class DownloadManager {

    private static final String DEFAULT_DOWNLOAD_BITRATE = "128";

    /**
     * Used instead of the caller's bitrate whenever a lossless flag is true, so a lossless
     * download is always stored and found under "1000".
     */
    public static final String LOSSLESS_DOWNLOAD_BITRATE = "1000";

    /**
     * Extends the manager package's listener type, so an instance can be handed straight to the
     * controller; both callbacks identify the song by musicId.
     */
    public interface DownloadProgressListener extends com.baidu.music.manager.DownloadManager.DownloadProgressListener {

        public void onDownloadStatusChanged(long musicId, int status);

        public void onDownloadProgressChanged(long musicId, long currentSize, long allSize);
    }

    private static String TAG = DownloadManager.class.getSimpleName();

    private DownloadController mDownloadController;

    private static DownloadManager instance = null;

    /**
     * The first caller's Context builds the instance; Contexts passed on later calls are ignored.
     */
    public static DownloadManager getInstance(Context context) {
        if (null != instance) {
            return instance;
        } else {
            synchronized (DownloadManager.class) {
                if (null == instance) {
                    instance = new DownloadManager(context);
                }
            }
            return instance;
        }

    }

    protected DownloadManager(Context context) {
        // The controller is itself a shared instance, and its thread manager must be set up before
        // any request is forwarded to it.
        mDownloadController = DownloadController.getInstance(context);
        mDownloadController.setThreadManager();
    }

    /**
     * 添加下载歌曲
     * 
     * @param musicId
     * @param bitrate 比特率
     * @param isLossless
     */
    public void addDownload(long musicId, String bitrate, boolean isLossless) {
        LogUtil.d(TAG, "in addDownload musicId = " + musicId + " bitrate = "
                + bitrate);
        // An invalid id is silently dropped, with no error reported to the caller.
        if (!Music.isValidId(musicId)) {
            return;
        }
        // For example, addDownload(5, "320", true) queues (5, "1000"). Unlike delete, pause and
        // resume, this method does not check for an empty bitrate.
        if (isLossless) {
            mDownloadController.addDownload(musicId, LOSSLESS_DOWNLOAD_BITRATE);
        } else {
            mDownloadController.addDownload(musicId, bitrate);
        }
    }

    /**
     * 设置最大可以下载歌曲数量
     * 
     * @param max
     */
    public void setMaxDownloadingSize(int max) {
        if (mDownloadController == null) {
            return;
        }
        // The limit goes to the controller; this class neither checks nor stores the value.
        mDownloadController.setMaxDownloadingSize(max);
    }

    /**
     * 删除下载的歌曲
     * 
     * @param musicId
     */
    public void deleteDownload(long musicId, String rate, boolean isLossless) {
        LogUtil.d(TAG, "in deleteDownload musicId = " + musicId + " bitrate = "
                + rate);
        // A non-empty rate is required even when isLossless is true, although it is then ignored.
        // For example, deleteDownload(5, "", true) returns without deleting anything.
        if (!Music.isValidId(musicId) || TextUtil.isEmpty(rate)) {
            return;
        }
        if (isLossless) {
            mDownloadController.deleteDownload(musicId, LOSSLESS_DOWNLOAD_BITRATE);
        } else {
            mDownloadController.deleteDownload(musicId, rate);
        }
    }

    /**
     * 暂停下载
     * 
     * @param musicId
     */
    public void pauseDownload(long musicId, String rate, boolean islossless) {
        LogUtil.d(TAG, "in pauseDownload musicId = " + musicId + " bitrate = "
                + rate);
        // Same checks as deleteDownload: an invalid id or an empty rate makes the call do nothing.
        if (!Music.isValidId(musicId) || TextUtil.isEmpty(rate)) {
            return;
        }
        if (islossless) {
            mDownloadController.pauseDownload(musicId, LOSSLESS_DOWNLOAD_BITRATE);
        } else {
            mDownloadController.pauseDownload(musicId, rate);
        }
    }

    /**
     * 继续下载
     * 
     * @param musicId
     */
    public void resumeDownload(long musicId, String rate, boolean isLossless) {
        LogUtil.d(TAG, "in resumeDownload musicId = " + musicId + " bitrate = "
                + rate);
        // Resume keys the entry by the same (musicId, bitrate) pair as pause, so the lossless flag
        // must match the one used when pausing.
        if (!Music.isValidId(musicId) || TextUtil.isEmpty(rate)) {
            return;
        }
        if (isLossless) {
            mDownloadController.resumeDownload(musicId, LOSSLESS_DOWNLOAD_BITRATE);
        } else {
            mDownloadController.resumeDownload(musicId, rate);
        }
    }

    /**
     * 设置下载路径
     * 
     * @param dir
     */
    public void setSavePath(String dir) {
        // The directory is held by DownloadHelper through a static setter, not by this instance.
        DownloadHelper.setDirPath(dir);
    }

    /**
     * 获取指定id的下载歌曲信息
     * 
     * @param musicId
     * @param rate
     * @return DownloadEntry 下载歌曲条目
     */
    public DownloadEntry getDownloadEntryInfo(long musicId, String rate, boolean isLossless) {
        LogUtil.d(TAG, "in getDownloadEntryInfo musicId = " + musicId);
        if (!Music.isValidId(musicId)) {
            // Callers must handle null. For a non-lossless lookup, the rate is passed through
            // without any empty check.
            return null;
        }
        if (isLossless) {
            return mDownloadController.getDownloadEntry(musicId, LOSSLESS_DOWNLOAD_BITRATE);
        }
        return mDownloadController.getDownloadEntry(musicId, rate);
    }

    /**
     * 添加一个下载监听
     * 
     * @param musicId
     * @param listener
     */
    public void addDownloadListener(long musicId, DownloadProgressListener listener) {
        LogUtil.d(TAG, "in addListener musicId =" + musicId);
        // A null listener is rejected. Removal goes only by musicId, through
        // deleteDownloadListener.
        if (!Music.isValidId(musicId) || listener == null) {
            return;
        }
        mDownloadController.addListener(musicId, listener);
    }

    /**
     * 删除一个监听
     * 
     * @param musicId
     */
    public void deleteDownloadListener(long musicId) {
        LogUtil.d(TAG, "in deleteDownloadListener musicId =" + musicId);
        if (!Music.isValidId(musicId)) {
            return;
        }
        mDownloadController.removeListener(musicId);
    }

    /**
     * 关闭下载数据库
     * 
     * @param context
     */
    public void closeDownloadDB(Context context) {
        // This closes the shared DBHelper instance for the download database; openDownloadDB
        // reopens that same instance.
        DBHelper.getInstance(context, DBHelper.DATABASE_NAME, DBHelper.DATABASE_VERSION).close();
    }

    /**
     * 打开下载数据库
     * 
     * @param context
     */
    public void openDownloadDB(Context context) {
        DBHelper.getInstance(context, DBHelper.DATABASE_NAME, DBHelper.DATABASE_VERSION).openDataBase();
    }

}
