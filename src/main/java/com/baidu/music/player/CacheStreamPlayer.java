/*
 * Plays a song while it downloads to a local cache file. prepare looks the song up on
 * DataRequestThreadPool and reuses a cache or saved copy when one exists; otherwise it starts a
 * MusicDownloadTask, whose progress callbacks prepare the AudioPlayer once the preload amount is
 * on disk. The player reads mFileName through a file descriptor, so it plays a partly written
 * file. When playback reaches the end of the written bytes, the completion callback marks it
 * blocked, and later progress prepares it again and seeks back. The download callbacks, the lookup
 * job and the public API all write the shared size, position and prepared fields. prepare must run
 * before start, pause, seek or stop take effect, and release unregisters the receiver that the
 * constructor registered.
 */
package com.baidu.music.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;

import com.baidu.music.helper.MediaScanner;
import com.baidu.music.helper.MusicHelper;
import com.baidu.music.log.StreamPlayerLog;
import com.baidu.music.manager.DataRequestThreadPool;
import com.baidu.music.manager.InstantThreadPool;
import com.baidu.music.manager.Job;
import com.baidu.music.manager.StreamPlayerDownloadMusicThreadPool;
import com.baidu.music.model.Music;
import com.baidu.music.model.MusicFile;
import com.baidu.music.onlinedata.MusicManager;
import com.baidu.music.onlinedata.OnlineManagerEngine;
import com.baidu.util.audiocore.AudioPlayer;
import com.baidu.utils.FileUtil;
import com.baidu.music.util.LogUtil;
import com.baidu.utils.MD5Util;
import com.baidu.music.util.NetworkUtil;
import com.baidu.utils.TextUtil;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Implements MediaScannerListener so that scannerMedia can pass itself to each MediaScanner it
 * creates.
 */
public class CacheStreamPlayer implements MediaScanner.MediaScannerListener {
    public static interface OnPreparedListener {
        public void onPrepared();
    }

    public static interface OnCompletionListener {
        public void onCompletion();
    }

    public static interface OnSeekCompleteListener {
        public void onSeekComplete(AudioPlayer mp);
    }

    /**
     * Receives the ERROR_* constants, AudioPlayer "what" codes and the codes the lookup job maps
     * or passes through; the boolean is handed back to AudioPlayer by mMediaErrorListener.
     */
    public static interface OnErrorListener {
        public boolean onError(int error);
    }

    /**
     * onBufferingUpdate gets downloaded bytes times 100 divided by the file size; onBufferingEnd
     * fires after a download task completes.
     */
    public static interface OnBufferingUpdateListener {
        public void onBufferingUpdate(int percent);

        public void onBufferingEnd();
    }

    /**
     * onSave gets one of these status values; saveUrl is the destination path on success and null
     * on the error paths.
     */
    public static interface OnSavedListener {
        public static final int SAVE_STATUS_SUCCESS = 0;
        public static final int SAVE_STATUS_ERROR_INSUFFICIENT_STORAGE = -1;
        public static final int SAVE_STATUS_ERROR_FAIL = -2;

        public void onSave(int errorCode, String saveUrl);
    }

    /**
     * Called when the player ran out of downloaded data before the whole file arrived.
     */
    public static interface OnBlockListener {
        public void onBlocked();
    }

    public static interface OnDownloadErrorListener {
        public void onDownloadError(Throwable e);
    }

    private static final String TAG = "StreamPlayer";
    /**
     * Cache files end with this suffix, and the cache size check only counts and removes files
     * carrying it.
     */
    private static final String TAG_SUFFIX = ".player_cache";
    private static final int KB = 1024;

    private static final int MINI_MP3_PREPLOAD_SIZE = 10 * 40 * KB;
    /**
     * Bytes that must arrive after a block before the player is prepared again: 10 * 30 * 1024 =
     * 307,200, the same for HD and normal streams.
     */
    private static final int MINI_MP3_BUFFER_SIZE = 10 * 30 * KB;

    private static final int MINI_HD_MP3_PREPLOAD_SIZE = 500 * KB;
    private static final int MINI_HD_MP3_BUFFER_SIZE = 10 * 30 * KB;

    private static final String DEFAULT_LISTEN_BITRATE = "128";
    private static final String DEFAULT_LOSSLESS_BITRATE = "flac";
    /**
     * A numeric bitrate at or above this sets mIsHD in prepare, which selects the HD buffer size
     * in taskProgress.
     */
    private static final int HD_BITRATE = 192;

    /**
     * Values kept in mPlayerState by pause, start, stop and the completion callback.
     */
    private static final int PLAYER_STATE_NONE = 0;
    private static final int PLAYER_STATE_PLAY = 1;
    private static final int PLAYER_STATE_PAUSE = 2;
    private static final int PLAYER_STATE_STOP = 3;
    private static final int PLAYER_STATE_COMPLETE = 4;
    private static final int PLAYER_STATE_URL_FAIL = 5;

    /**
     * Public codes passed to OnErrorListener.onError through notifyError.
     */
    public static final int ERROR_SAVE_FAIL = -1;
    public static final int ERROR_NO_URL = -100;
    public static final int ERROR_INTERNAL = -101;
    public static final int ERROR_DOWNLOAD = -102;
    public static final int ERROR_RES = -201;

    private Context mContext;

    private AudioPlayer mMediaPlayer;
    private int mAudioStreamType;
    /**
     * The current download; prepare and startDownloadMusic cancel it and clear its listener before
     * replacing it, so its callbacks stop changing this player's fields.
     */
    private MusicDownloadTask mAliveTask = null;
    private MusicFile musicFile;

    /**
     * Byte counts, -1 while unknown; mPreviousDownloadSize holds the downloaded size at the moment
     * playback blocked, and taskProgress measures new data from it.
     */
    private long mFileSize = -1, mDownloadSize = -1, mPreviousDownloadSize = -1;
    /**
     * mDuration comes from the player after prepare; mBlockPosition is where playback stopped when
     * blocked, and preparePlayer seeks back to it.
     */
    private int mDuration = 0, mCurrentPosition = 0, mBlockPosition = 0;
    /**
     * Bytes per unit of player duration, file size divided by duration; seek uses it to turn
     * downloaded bytes into a playable position.
     */
    private double mBitRate = -1;
    /**
     * mIsStartDownload lets the preload threshold in taskProgress prepare the player only once per
     * download; mIsFileExist is set when a cache file was found.
     */
    private boolean mIsPrepared = false, mIsStartDownload = false, mIsFileExist = false;
    private String mFileName;

    private long mLastAddTime;
    private int mPlayerState = PLAYER_STATE_NONE;
    private boolean mIsBlocked = false;
    /**
     * Id of the latest request; resetState sets it to 0, and the lookup job drops its result when
     * this no longer equals its own id.
     */
    private long mMusicId;
    private String mBitrate;
    private boolean mIsHD;
    /**
     * Play-log id from StreamPlayerLog.beginPlayAction; -1 means prepare has no earlier play to
     * close.
     */
    private long mLogPlayId = -1;
    private boolean mLogIsPause = false;
    private long mLogPauseTime = -1; // 某次循环中，可能存在多次暂停

    private OnPreparedListener mPreparedListener;
    private OnCompletionListener mCompletionListener;
    private OnSeekCompleteListener mSeekCompleteListener;
    private OnErrorListener mErrorListener;
    private OnBufferingUpdateListener mBufferingUpdateListener;
    private OnBlockListener mOnBlockListener;

    private OnSavedListener mOnSavedListener;
    private OnDownloadErrorListener mDownloadErrorListener;
    private StreamPlayerLog mLogController;

    public static int AUTO_RESUME_DOWNLOAD = 1;
    public static int AUTO_RESUME_DOWNLOAD_WIFI = 2;
    public static int AUTO_RESUME_DOWNLOAD_NETWORK = 3;
    public static int AUTO_RESUME_DOWNLOAD_NONE = 4;

    /**
     * Set when connectivity is lost, so the receiver knows to resume the download when Wi-Fi
     * returns.
     */
    private boolean isStopDownloadWhenPause = false;
    /**
     * One of the AUTO_RESUME_* values; the receiver resumes only for AUTO_RESUME_DOWNLOAD or
     * AUTO_RESUME_DOWNLOAD_WIFI.
     */
    private int mResumeDownloadType = AUTO_RESUME_DOWNLOAD;

    /**
     * Bytes that must be downloaded before the first prepare; the lookup replaces this 204,800
     * default with the server's preload value in KB.
     */
    private int mPreloadSize = 200 * KB;
    private String mFileExt = ".mp3";

    public CacheStreamPlayer(Context context) {
        // Uses the music stream for playback.
        this(context, AudioManager.STREAM_MUSIC);
    }

    public CacheStreamPlayer(Context context, int audioStreamType) {
        // Registers a broadcast receiver, so each instance needs a matching release call.
        mContext = context;
        mAudioStreamType = audioStreamType;
        mLogController = StreamPlayerLog.createInstance(mContext);
        mMediaPlayer = new AudioPlayer();
        // preparePlayer calls prepare synchronously and notifies mPreparedListener itself once
        // prepare returns.
        mMediaPlayer.setOnPreparedListener(null);
        mMediaPlayer.setOnCompletionListener(mMediaCompletionListner);
        mMediaPlayer.setOnSeekCompleteListener(mMediaSeekCompleteListener);
        mMediaPlayer.setOnErrorListener(mMediaErrorListener);
        mMediaPlayer.setAudioStreamType(mAudioStreamType);
        registerNetworkListener();
    }

    private void clearCache() {
        FileUtil.clearFiles(Configuration.getInstance(mContext).getCachePath(),
                TAG_SUFFIX);
    }

    private void registerNetworkListener() {
        // Listens for connectivity changes; release unregisters this receiver.
        IntentFilter f = new IntentFilter();
        f.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        mContext.registerReceiver(mNetworkListener, new IntentFilter(f));
    }

    // network listener
    private BroadcastReceiver mNetworkListener = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Any change that leaves no connection marks the download for resuming.
            if (!NetworkUtil.isNetworkConnected(context)) {
                isStopDownloadWhenPause = true;
            }
            // Resumes only on Wi-Fi after a loss was recorded, so a return on mobile data alone
            // leaves the download paused.
            if (NetworkUtil.isWifi(context) && isStopDownloadWhenPause
                    && (mResumeDownloadType == AUTO_RESUME_DOWNLOAD || mResumeDownloadType == AUTO_RESUME_DOWNLOAD_WIFI)) {
                resumeDownload();
                isStopDownloadWhenPause = false;
            }
        }
    };

    /**
     * 音频下载监听器
     */
    class DownloadTaskListener implements MusicDownloadTask.MusicDownloadTaskListener {
        /**
         * Song that is copied to the save path when this task completes.
         */
        private Music mMusic;

        public DownloadTaskListener(Music music) {
            mMusic = music;

        }

        /**
         * The first callback from the task ends the connection timing in the play log.
         */
        @Override
        public void taskStarted(MusicDownloadTask task) {
            LogUtil.d(TAG, "+++taskstarted");

            mLogController.endPlayConnect(mLogPlayId, true);
        }

        /**
         * Runs for each chunk written; a negative max keeps the last known total.
         */
        @Override
        public void taskProgress(MusicDownloadTask task, long value, long max) {
            if (max >= 0)
                mFileSize = max;
            mDownloadSize = value;
            // Example: 1,000,000 of 4,000,000 bytes reports 25.
            notifyBufferUpdate((int) (mDownloadSize * 100.0f / mFileSize));

            // Tells the player how many bytes are on disk, so it can tell how far it may read into
            // the partial file.
            mMediaPlayer.setOnlineDownloadCurpos(value);
            // 判断是否缓冲至可以播放或满足开始播放缓冲量，开始播放
            if (value >= mPreloadSize && mIsStartDownload) {
                LogUtil.d(TAG, "start player!!!!");
                // Only prepares; the client still calls start, for example from onPrepared.
                preparePlayer();
                if (mDuration > 0) {
                    // Recomputes bytes per duration unit from the reported total, since
                    // preparePlayer computed it from mFileSize.
                    mBitRate = (double) max / mDuration;
                }
                // Cleared so later progress calls do not prepare the player again from the start.
                mIsStartDownload = false;
            }

            int bufferSize = mIsHD ? MINI_HD_MP3_BUFFER_SIZE : MINI_MP3_BUFFER_SIZE;

            // 判断是否开始loading之后，播放进度尚未赶上下载进度的前提下，且缓冲量满足开始播放的条件，若是满足，开始播放
            if (mIsBlocked && mPreviousDownloadSize != -1 && mDownloadSize - mPreviousDownloadSize > bufferSize) {
                preparePlayer();
            }
        }

        /**
         * Copies the file to the save path when auto save is on and a save path is set, trims the
         * cache and signals the end of buffering.
         */
        public void taskCompleted(MusicDownloadTask task, int type) {
            LogUtil.d(TAG, "+++taskCompleted!!!!");

            if (Configuration.getInstance(mContext).isAutoSave()
                    && !TextUtil.isEmpty(Configuration.getInstance(mContext).getSavePath())) {
                saveMusicFile(mMusic);
            }

            // Only type 1 prepares the player again here; the Object overload below never does.
            if (type == 1)
                preparePlayer();

            checkCacheFolder();
            if (mBufferingUpdateListener != null) {
                mBufferingUpdateListener.onBufferingEnd();
            }

        }

        @Override
        public void taskFailed(MusicDownloadTask task, Throwable ex) {
            LogUtil.e(TAG, "+++taskFailed");
            if (mDownloadErrorListener != null) {
                mDownloadErrorListener.onDownloadError(ex);
            }
        }

        @Override
        public void taskCancelled(MusicDownloadTask task, Object obj) {
            LogUtil.e(TAG, "+++taskCancelled");

        }

        /**
         * Same as the int overload except that the player is never prepared again.
         */
        @Override
        public void taskCompleted(MusicDownloadTask task, Object obj) {
            LogUtil.d(TAG, "+++taskCompleted!!!!");
            // 开始保存缓冲文件，如果勾选了自动保存功能
            if (Configuration.getInstance(mContext).isAutoSave()
                    && !TextUtil.isEmpty(Configuration.getInstance(mContext).getSavePath())) {
                saveMusicFile(mMusic);
            }
            checkCacheFolder();
            if (mBufferingUpdateListener != null) {
                mBufferingUpdateListener.onBufferingEnd();
            }
        }
    }

    /**
     * The player reports completion both at the real end and when it runs out of the partly
     * downloaded file.
     */
    AudioPlayer.OnCompletionListener mMediaCompletionListner = new AudioPlayer.OnCompletionListener() {

        @Override
        public void onCompletion(AudioPlayer mediaPlayer) {
            // Counts as finished only when every byte has arrived; a cached or saved file meets
            // this at once, since prepare sets both sizes to its length.
            if (mDownloadSize == mFileSize) {
                // 播放完毕
                mPlayerState = PLAYER_STATE_COMPLETE;
                if (mCompletionListener != null) {
                    mCompletionListener.onCompletion();
                }
                // 更新统计完成播放
                mLogController.endPlayAction(mLogPlayId);
                mLogController.sendPlayLog(mLogPlayId);
            } else {
                // 缓冲
                mIsBlocked = true;
                // Marks the log as paused while blocked.
                mLogIsPause = true;
                try {
                    mCurrentPosition = mediaPlayer.getCurrentPosition();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
                // Keeps the block position and the download size, so taskProgress can measure new
                // data and preparePlayer can seek back.
                mBlockPosition = mCurrentPosition;
                mPreviousDownloadSize = mDownloadSize;
                if (mOnBlockListener != null) {
                    mOnBlockListener.onBlocked();
                }
            }
        }
    };

    /**
     * Forwards the player's "what" code and drops "extra"; the client's answer, or false, goes
     * back to the player.
     */
    AudioPlayer.OnErrorListener mMediaErrorListener = new AudioPlayer.OnErrorListener() {

        @Override
        public boolean onError(AudioPlayer mp, int what, int extra) {
            return notifyError(what);
        }
    };

    AudioPlayer.OnSeekCompleteListener mMediaSeekCompleteListener = new AudioPlayer.OnSeekCompleteListener() {

        @Override
        public void onSeekComplete(AudioPlayer mp) {
            if (mSeekCompleteListener != null) {
                mSeekCompleteListener.onSeekComplete(mp);
            }
        }
    };

    public void onResumeBlock() {
        // 重新开始下载
        mAliveTask.resume();
        StreamPlayerDownloadMusicThreadPool.submits(mAliveTask);
    }

    /**
     * On InstantThreadPool, adds up the size of suffix files in the cache folder and, if that
     * exceeds the maximum, asks FileUtil to remove old files for the excess; example: 130 MB
     * against a 100 MB limit frees 30 MB.
     */
    private void checkCacheFolder() {
        // use a instant thread pool to check cache status
        Job job = new Job() {
            @Override
            protected void run() {
                long cacheLength = FileUtil.getDirLength(Configuration.getInstance(mContext)
                        .getCachePath(), TAG_SUFFIX);

                if (Configuration.getInstance(mContext).getMaxCacheSize() < cacheLength) {
                    FileUtil.removeOldFiles(Configuration.getInstance(mContext).getCachePath(),
                            cacheLength
                                    - Configuration.getInstance(mContext).getMaxCacheSize(),
                            TAG_SUFFIX);
                }
            }
        };
        InstantThreadPool.submit(job);
    }

    private boolean checkFileExist(Music music) {
        // A saved copy has a readable name built from artist, album, title and bitrate plus
        // mFileExt from the latest lookup.
        String saveName = Configuration.getInstance(mContext).getSavePath()
                + MusicHelper
                .generateFileName(music.mArtist, music.mAlbumTitle, music.mTitle, music.bitrate,
                        mFileExt);

        File f = new File(saveName);
        return f.exists();
    }

    /**
     * 本地是否有缓存
     */
    private boolean checkCacheExist(Music music) {
        // Cache name is the MD5 of the generated name without an extension, plus the suffix;
        // startDownloadMusic writes to this same name, and only existence is tested here.
        String filename = Configuration.getInstance(mContext).getCachePath()
                + MD5Util.encode(MusicHelper
                .generateFileName(music.mArtist, music.mAlbumTitle, music.mTitle, music.bitrate,
                        null))
                + TAG_SUFFIX;
        File f = new File(filename);
        return f.exists();
    }

    private void saveMusicFile(Music music) {
        if (music == null)
            return;
        // Copies the current mFileName, the cache file, to the save path under the readable name.
        String saveName = Configuration.getInstance(mContext).getSavePath()
                + MusicHelper
                .generateFileName(music.mArtist, music.mAlbumTitle, music.mTitle, music.bitrate,
                        mFileExt);
        try {
            File srcFile = new File(mFileName);
            File decFile = new File(saveName);
            File dir = new File(Configuration.getInstance(mContext).getSavePath());
            // Free space is checked only when the save path is on the SD card, against the size of
            // the source file.
            if (FileUtil.checkPathInSDcard(Configuration.getInstance(mContext)
                    .getSavePath())
                    && !FileUtil.checkSDCardHasEnoughSpace(srcFile.length())) {
                if (mOnSavedListener != null) {
                    mOnSavedListener.onSave(OnSavedListener.SAVE_STATUS_ERROR_INSUFFICIENT_STORAGE,
                            null);
                }
                LogUtil.e(TAG, "+++saveMusicFile,rename failed, space not enough: " + saveName);
                return;
            }
            // Deletes any old file at the destination before copying.
            if (decFile.exists()) {
                decFile.delete();
            }

            if (!dir.exists()) {
                dir.mkdirs();
            }
            if (srcFile.exists()) {
                LogUtil.e(TAG, "+++saveMusicFile,rename: " + saveName);

                FileUtil.copyfile(srcFile, decFile);
            }

            // 发送扫描广播
            scannerMedia(saveName, "media/*");
            if (mOnSavedListener != null) {
                mOnSavedListener.onSave(OnSavedListener.SAVE_STATUS_SUCCESS, saveName);
            }
        } catch (Exception e) {
            if (mOnSavedListener != null) {
                mOnSavedListener.onSave(OnSavedListener.SAVE_STATUS_ERROR_FAIL, null);
            }
            notifyError(ERROR_SAVE_FAIL);
        }

    }

    public void prepareLossless(long musicId) {
        // Uses the "flac" bitrate, which getMusic sends to the lossless manager.
        if (!Music.isValidId(musicId)) {
            throw new IllegalArgumentException("the invalid song id");
        }

        prepare(musicId, DEFAULT_LOSSLESS_BITRATE);
    }

    public void prepare(long musicId) {
        // Uses the default "128" bitrate.
        if (!Music.isValidId(musicId)) {
            throw new IllegalArgumentException("the invalid song id");
        }

        prepare(musicId, DEFAULT_LISTEN_BITRATE);
    }

    public void prepare(final long musicId, final String bitrate) {
        LogUtil.d(TAG, "play music id = " + musicId + " bitrate = "
                + bitrate);
        // An invalid id or an empty bitrate throws before any state changes.
        if (!Music.isValidId(musicId) || TextUtil.isEmpty(bitrate)) {
            throw new IllegalArgumentException("the song id or the bitrate is invalid");
        }

        // A value such as "320" sets mIsHD; any bitrate other than "flac" must parse as an
        // integer, or Integer.valueOf throws NumberFormatException.
        if (!bitrate.equals(DEFAULT_LOSSLESS_BITRATE) && Integer.valueOf(bitrate) >= HD_BITRATE) {
            mIsHD = true;
        }
        // 如果请求的不是同一首歌曲，重新从服务器获取数据并检测本地缓存，如果是同一首歌曲取上次缓存
        if (mMusicId == musicId && bitrate.equals(mBitrate))
            return;

        // Closes and sends the earlier play's log before switching songs.
        if (mLogPlayId != -1) {
            mLogController.endPlayAction(mLogPlayId);
            mLogController.sendPlayLog(mLogPlayId);
        }
        mLogIsPause = false;
        mLogPauseTime = -1;

        // Cancels and detaches the earlier download before its fields are reset.
        if (mAliveTask != null && !mAliveTask.isFinished()) {
            mAliveTask.cancelTask();
            mAliveTask.setListener(null);
        }

        // resetState sets mMusicId to 0, so the new id and bitrate are stored after it.
        resetState();
        mMusicId = musicId;
        mBitrate = bitrate;

        Job job = new Job() {

            // Runs on DataRequestThreadPool, because getMusic fetches the song synchronously.
            @Override
            public void run() {

                Music music = getMusic(musicId, MusicManager.TYPE_LISTEN, bitrate);
                LogUtil.d("Job", "music : " + music.toString());
                // Another prepare, stop or release may have come while this looked the song up:
                // then this result is dropped.
                if (mMusicId != musicId) {
                    return;
                }
                // These three lookup codes are sent to the error listener as fixed client codes.
                if (music.getErrorCode() == 22465) {
                    notifyError(1100);
                    return;
                } else if (music.getErrorCode() == 22466) {
                    notifyError(1001);
                    return;
                } else if (music.getErrorCode() == 22009) {
                    notifyError(1002);
                    return;
                }

                // Only code 50000 goes on to playback; any code not matched above reaches
                // notifyError unchanged at the end.
                if (music.getErrorCode() == 50000) {
                    String musicUrl = null;

                    musicFile = null;
                    // Uses the first file item of the lookup result.
                    if (music != null && music.getItems() != null) {
                        musicFile = (MusicFile) music.getItems().get(0);
                    }

                    if (musicFile != null) {
                        musicUrl = musicFile.mFileLink;
                        // The preload value is in KB: "200" gives 204,800 bytes and "0.5" gives
                        // 512.
                        mPreloadSize = (int) (Float.parseFloat(musicFile.mPreload) * KB);
                        mFileExt = "." + musicFile.mFileExt;
                    }

                    // Tries the cache folder first, then the saved copy, and only then downloads.
                    if (checkCacheExist(music)) {
                        mFileName = Configuration.getInstance(mContext).getCachePath()
                                + MD5Util
                                .encode(MusicHelper.generateFileName(music.mArtist,
                                        music.mAlbumTitle, music.mTitle, music.bitrate, null))
                                + TAG_SUFFIX;
                        // Setting all three sizes to the file length marks the file as fully
                        // downloaded, so seek may reach its whole duration and completion counts
                        // as the real end.
                        mPreviousDownloadSize = mDownloadSize = mFileSize = new File(mFileName)
                                .length();
                        LogUtil.d("Job", "checkCacheExist : mFilename" + mFileName);
                        preparePlayer();
                        // Set after preparePlayer returns, so isMusicCacheExit is still false
                        // inside onPrepared.
                        mIsFileExist = true;
                        return;
                    } else if (checkFileExist(music)) {
                        // A saved copy plays in place; mIsFileExist stays false for it.
                        mFileName = Configuration.getInstance(mContext).getSavePath()
                                + MusicHelper.generateFileName(
                                music.mArtist, music.mAlbumTitle, music.mTitle,
                                music.bitrate, mFileExt);
                        mPreviousDownloadSize = mDownloadSize = mFileSize = new File(mFileName)
                                .length();

                        LogUtil.d("Job", "checkFileExist : mFilename" + mFileName);
                        preparePlayer();
                        return;
                    } else {
                        // 开始下载音频文件
                        startDownloadMusic(music, musicUrl);
                        return;
                    }
                }

                notifyError(music.getErrorCode());

            }
        };
        job.setName("Music Id : " + musicId);
        DataRequestThreadPool.submit(job);
    }

    /**
     * Synchronized so that two starts cannot both replace mAliveTask at once.
     */
    private synchronized void startDownloadMusic(Music music, String url) {
        if (TextUtil.isEmpty(url)) {
            // A missing link is reported as ERROR_NO_URL.
            notifyError(ERROR_NO_URL);
            return;
        }
        if (music == null) {
            return;
        }

        // 判断music id是否改变，若改变则退出
        String musicId = String.valueOf(mMusicId);
        // Compares the current id as a string with the song's id field.
        if (!musicId.equals(music.mId))
            return;

        // 检查是否有正在下载的任务，有，则停止
        if (mAliveTask != null && !mAliveTask.isFinished()) {
            mAliveTask.cancelTask();
            mAliveTask.setListener(null);
        }
        // Lets the first taskProgress call that passes the preload size prepare the player.
        mIsStartDownload = true;

        // Same cache name checkCacheExist looks for, so a later prepare of this song finds the
        // file.
        String filename = Configuration.getInstance(mContext).getCachePath()
                + MD5Util.encode(MusicHelper
                .generateFileName(music.mArtist, music.mAlbumTitle, music.mTitle, music.bitrate,
                        null))
                + TAG_SUFFIX;

        mFileName = filename;
        DownloadTaskListener listener = new DownloadTaskListener(music);

        mAliveTask = new MusicDownloadTask(url, filename, listener);
        // The task writes into mFileName while the player reads from it.
        StreamPlayerDownloadMusicThreadPool.submits(mAliveTask);

        // start recording the life cycle of this download
        mLogPlayId = mLogController.beginPlayAction(music);
        mLogController.beginPlay(mLogPlayId);
    }

    /**
     * unregisterReceiver throws IllegalArgumentException when the receiver is no longer
     * registered, so release runs once per instance.
     */
    public void release() {
        LogUtil.d(TAG, "release");
        stopDownload();
        if (mMediaPlayer != null)
            mMediaPlayer.release();
        resetState();
        mContext.unregisterReceiver(mNetworkListener);
    }

    private void resetState() {
        // Clears download and playback progress only; mFileName, mBitrate, mIsHD, mPlayerState and
        // the log fields keep their values.
        mIsStartDownload = false;
        mIsPrepared = false;
        mIsBlocked = false;
        mDownloadSize = -1;
        mFileSize = -1;
        mBitRate = -1;
        mDuration = 0;
        mCurrentPosition = 0;
        mPreviousDownloadSize = -1;
        // Zero makes any running lookup job drop its result and lets the next prepare of the same
        // song go ahead.
        mMusicId = 0;
        mIsFileExist = false;
    }

    /* --------------------API------------------- */

    public boolean isPrepared() {
        return mIsPrepared;
    }

    /**
     * 本地已缓存完整歌曲时为true
     */
    public boolean isMusicCacheExit() {
        // True only when a file in the cache folder was found, not a saved copy.
        return mIsFileExist;
    }

    public boolean isPlaying() {
        // Returns false when unprepared or when the player throws IllegalStateException.
        if (!mIsPrepared) {
            return false;
        }
        boolean isPlaying = false;
        try {
            isPlaying = mMediaPlayer.isPlaying();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        return isPlaying;
    }

    /**
     * 音频下载进度,0~1000
     */
    public long downloadProgress() {
        // Per mille: 1,000,000 of 4,000,000 bytes gives 250; -1 when unprepared or when either
        // size is not yet known.
        if (!mIsPrepared) {
            return -1;
        }
        if (mDownloadSize > 0 && mFileSize > 0) {
            return mDownloadSize * 1000 / mFileSize;
        } else {
            return -1;
        }
    }

    public void setVolume(float vol) {
        if (!mIsPrepared) {
            return;
        }
        // Sets the same volume on the left and right channels.
        mMediaPlayer.setVolume(vol, vol);
    }

    public int position() {
        // Falls back to the last stored position when unprepared or when the player throws.
        try {
            if (mIsPrepared) {
                mCurrentPosition = mMediaPlayer.getCurrentPosition();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        return mCurrentPosition;
    }

    public void pause() {
        LogUtil.d(TAG, "pause ");
        if (!mIsPrepared) {
            return;
        }
        try {
            mMediaPlayer.pause();
            // The pause time is stored so that start can add the paused span to the play log.
            mLogIsPause = true;
            mLogPauseTime = System.currentTimeMillis();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        // The state is set even when pause threw.
        mPlayerState = PLAYER_STATE_PAUSE;
    }

    public void resumeDownload() {
        // Needs a live task that was not cancelled and a network connection; the task then runs on
        // a new thread rather than the download pool.
        if (mAliveTask != null && !mAliveTask.isCancel() && !mAliveTask.isFinished()
                && NetworkUtil.isNetworkConnected(mContext)) {
            LogUtil.d(TAG, "begin to connect network");
            mAliveTask.resume();
            new Thread(mAliveTask).start();
        }
    }

    public void stopDownload() {
        // Cancels without clearing the task's listener, unlike prepare and startDownloadMusic.
        if (mAliveTask != null && !mAliveTask.isFinished()) {
            mAliveTask.cancelTask();
        }
    }

    private void preparePlayer() {
        LogUtil.d(TAG, "preparePlayer...");
        try {
            // Each call resets the player and starts over from whatever the file holds now.
            mMediaPlayer.reset();
            FileInputStream fis = new FileInputStream(mFileName);
            try {
                FileDescriptor fd = fis.getFD();
                mMediaPlayer.setDataSource(fd);
            } finally {
                // The stream is closed right after setDataSource and before prepare, also when
                // setDataSource fails.
                fis.close();
            }
            // Synchronous; duration and bytes per unit are read once it returns.
            mMediaPlayer.prepare();
            mIsPrepared = true;
            mDuration = mMediaPlayer.getDuration();
            LogUtil.d(TAG, "duration = " + mDuration);
            // Example: 4,000,000 bytes over a duration of 240,000 gives about 16.67 bytes per
            // unit.
            mBitRate = (double) mFileSize / mDuration;
            // Runs after mIsPrepared and mBitRate are set, because seek refuses to move before
            // that.
            if (mIsBlocked && mBlockPosition > 0) {
                seek(mBlockPosition);
                mIsBlocked = false;
            }

            if (mPreparedListener != null) {
                mPreparedListener.onPrepared();
            }

        } catch (IllegalArgumentException e) {
            // Only an IllegalArgumentException reaches the error listener, as ERROR_RES; state and
            // I/O errors are just printed.
            e.printStackTrace();

            notifyError(ERROR_RES);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void start() {
        if (!mIsPrepared) {
            return;
        }

        // Adds the time since pause to the play log, then clears the pause mark so it is counted
        // once.
        if (mLogIsPause && mLogPauseTime > 0) {
            // 记录暂停时间
            mLogController.addPauseTime(mLogPlayId, System.currentTimeMillis() - mLogPauseTime);
            mLogIsPause = false;
            mLogPauseTime = -1;
        }

        mMediaPlayer.start();
        mPlayerState = PLAYER_STATE_PLAY;
        LogUtil.d(TAG, "++++start,mPlayLogId;" + mLogPlayId);
        // Adds the duration to the play log's total on every start.
        mLogController.addTotalTime(mLogPlayId, mDuration);
    }

    public void stop() {
        // Closes the play log and, through resetState, sets mMusicId to 0, so the same song can be
        // prepared again.
        LogUtil.d(TAG, "stop");
        if (!mIsPrepared) {
            return;
        }

        try {
            mMediaPlayer.stop();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        mPlayerState = PLAYER_STATE_STOP;
        stopDownload();
        resetState();
        // 更新统计完成播放
        mLogController.endPlayAction(mLogPlayId);
        mLogController.sendPlayLog(mLogPlayId);
    }

    public int seek(int destPosition) {
        LogUtil.d(TAG, " seek position = "
                + destPosition);
        // Example: 1,000,000 bytes downloaded at about 16.67 bytes per unit allows seeks up to
        // about 60,000.
        double availablePosition = 0;
        if (mBitRate > 0) {
            availablePosition = mDownloadSize / mBitRate;
        }
        // A refused seek returns the current position rather than the target.
        if (!mIsPrepared || mBitRate <= 0 || destPosition > availablePosition) {
            return position();
        }

        try {
            mMediaPlayer.seekTo(destPosition);
            mCurrentPosition = destPosition;
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        mIsBlocked = false;
        return destPosition;
    }

    public int duration() {
        return mDuration;
    }

    /* ---------variable sessionId begin --- */
    public void setSessionId(int sessionId) {

        // Works before prepare, since it needs only the player object.
        if (mMediaPlayer == null) {
            LogUtil.d(TAG, "the mMediaPlayer is null ,can't set sessionid");
            return;
        }
        mMediaPlayer.setAudioSessionId(sessionId);

    }

    public int getSessionId() {
        // Returns 0 when unprepared, below Gingerbread or when the player throws.
        if (!mIsPrepared) {
            return 0;
        }
        int sessionId = 0;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                sessionId = mMediaPlayer.getAudioSessionId();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        return sessionId;
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        mPreparedListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        mCompletionListener = listener;
    }

    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        mBufferingUpdateListener = listener;
    }

    public void setOnSaveListener(OnSavedListener listener) {
        mOnSavedListener = listener;
    }

    public void setOnBlockListener(OnBlockListener listener) {
        mOnBlockListener = listener;
    }

    public void setOnDownloadErrorListener(OnDownloadErrorListener listener) {
        mDownloadErrorListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        mErrorListener = listener;
    }

    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        mSeekCompleteListener = listener;
    }

    /* ------------- all the listener and notify begin ------------- */
    private void notifyBufferUpdate(int percent) {
        // Percent value as computed in taskProgress.
        if (mBufferingUpdateListener != null) {
            mBufferingUpdateListener.onBufferingUpdate(percent);
        }
    }

    private boolean notifyError(int error) {
        // Returns the client's answer, or false when no listener is set.
        if (mErrorListener != null) {
            return mErrorListener.onError(error);
        }
        return false;
    }

    /* ------- all the listener and notify end ---------------- */

    public void setAutoResumeDownload(int resumeDownloadType) {
        // Takes one of the AUTO_RESUME_* values and affects only the network receiver.
        this.mResumeDownloadType = resumeDownloadType;
    }

    /**
     * 通知系统扫描保存的媒体文件
     */
    private void scannerMedia(String filePath, String fileType) {
        // Creates a new MediaScanner for each saved file, with this player as its listener.
        LogUtil.d(TAG, "+++scannerMedia,filePath == " + filePath
                + ",fileType" + fileType);
        MediaScanner mediaScanner = new MediaScanner(mContext);
        mediaScanner.setMediaScannerListener(this);
        mediaScanner.scanFile(filePath, fileType);
    }

    /**
     * Nothing happens after a scan finishes.
     */
    @Override
    public void onScanCompleted(String path, Uri uri) {

    }

    /**
     * Called from the lookup job; "flac" goes to the lossless manager, which takes no URL type,
     * and any other bitrate goes to a synchronous MusicManager fetch.
     */
    private Music getMusic(long musicId, int urlType, String bitrate) {
        Music music = null;
        if (bitrate.equals(DEFAULT_LOSSLESS_BITRATE)) {
            music = OnlineManagerEngine.getInstance(mContext).getLosslessManager(mContext)
                    .getLosslessMusic(mContext, musicId);
        } else {
            MusicManager manger = MusicManager.getInstance(mContext);
            music = manger.getMusicSync(musicId, urlType, bitrate);
        }
        return music;
    }
}
