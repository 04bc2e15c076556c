/*
 * Wraps an AudioPlayer so that a song id and bitrate can be turned into online playback, with an
 * optional ad sequence played first. start() on an initialised player sets the buffering status
 * and spawns a GetUrlThread. The thread fetches the song's file info and builds a p2p source
 * string (with ads when material is available), then calls prepareAsync. The player's prepared
 * callback, or the end of all ads, then leads to startImpl and a 500 ms loading-progress loop on
 * PlayHandler. mStatus, mIsPrepared, mWillAdPlay and mIsBlocked are shared by these callbacks, the
 * worker thread and the public calls. reset() returns the object to the initialised state for the
 * next song.
 */
package com.baidu.music.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.baidu.music.log.BaiduMTJ;
import com.baidu.music.log.LogHelper;
import com.baidu.music.log.OnlineDataLog;
import com.baidu.music.manager.DataRequestThreadPool;
import com.baidu.music.manager.Job;
import com.baidu.music.model.AdMaterial;
import com.baidu.music.model.AdTactics;
import com.baidu.music.model.BaseObject;
import com.baidu.music.model.ErrorCode;
import com.baidu.music.model.Music;
import com.baidu.music.model.MusicFile;
import com.baidu.music.onlinedata.AdvertiseMentManager;
import com.baidu.music.onlinedata.MusicManager;
import com.baidu.music.onlinedata.OnlineManagerEngine;
import com.baidu.music.onlinedata.PlayinglistManager;
import com.baidu.music.util.AppPkgUtils;
import com.baidu.music.util.LogUtil;
import com.baidu.music.util.NetworkUtil;
import com.baidu.music.util.Util;
import com.baidu.util.advertisement.AdvertiseMent;
import com.baidu.util.advertisement.AdvertiseMentMulti;
import com.baidu.util.advertisement.AdvertiseMentMultiListInfo;
import com.baidu.util.advertisement.AdvertiseMentPolicy;
import com.baidu.util.advertisement.Anchor;
import com.baidu.util.audiocore.AudioPlayer;
import com.baidu.util.audiocore.OnTaskDownloadDelegate;
import com.baidu.utils.TextUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpHost;

/**
 * 
 * 对播放器功能的封装
 */
public class OnlinePlayer {

    /**
     * Log tag used by every LogUtil call in this class.
     */
    private static final String TAG = "AACOnlinePayer";

    /**
     * Listen bitrates: "flac" and "2000" each select their own lossless request in getMusic; any
     * other value, such as "128", goes to the normal song request.
     */
    protected static final String DEFAULT_LISTEN_BITRATE = "128";
    protected static final String DEFAULT_LOSSLESS_BITRATE = "flac";
    protected static final String LOSSLESS_DOWNLOAD_EXPERIENCE = "2000";

    private Context mContext;
    private PlayHandler mHandler;
    /**
     * File info of the song being played, set by the URL worker and cleared by reset();
     * getDuration reads its extension and duration.
     */
    private MusicFile mMusicFile = null;

    /**
     * True from seekTo until the seek-complete callback, so that getCurrentPosition returns the
     * seek target meanwhile.
     */
    private boolean mIsSeeking = false;

    protected StreamPlayer.OnCompletionListener mOnCompletionListener;
    protected StreamPlayer.OnErrorListener mOnErrorListener;
    protected StreamPlayer.OnSeekCompleteListener mOnSeekCompleteListener;
    protected StreamPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener;
    protected StreamPlayer.OnPreparedListener mOnPreparedListener;
    protected StreamPlayer.OnStartPlayListener mOnStartPlayListener;
    protected StreamPlayer.OnPlayStateChangedListener mOnPlayStateChangedListener;

    protected StreamPlayer.OnShowLinkListener mShowLinkListener;
    protected StreamPlayer.OnBlockListener mOnBlockListener;
    protected StreamPlayer.OnPlayInfoChangedListener mPlayInfoChangedListener;

    protected AudioPlayer mAudioPlayer;
    protected Music mSong;
    protected boolean mIsPrepared = false;
    public static final int ERROR_INTERNAL = -101;
    private String mShowLink = "";
    private boolean isShowLink = false;

    private long timeStamp = -1;

    /**
     * The handler and the AudioPlayer share the caller's looper, so progress, error and ad-status
     * messages are handled on that looper's thread.
     */
    public OnlinePlayer(Context context, Looper handlerLooper) {
        mContext = context;
        mHandler = new PlayHandler(handlerLooper);
        mAudioPlayer = new AudioPlayer(handlerLooper);
        initPlayer();
    }

    /**
     * Moves the status from uninitialised to initialised after wiring the global p2p setup and
     * every internal AudioPlayer callback; start() only fetches a URL while the status is
     * initialised.
     */
    private void initPlayer() {
        LogUtil.v(TAG, "initPlayer");
        mStatus = STATUS_UNINITED;
        AudioPlayer.setLongLifeContext(mContext);
        AudioPlayer.initP2pEnvironment(Configuration.getInstance(mContext).getCachePath(), 600, getPid(), 65535);
        AudioPlayer.enableMobileDataP2P(false);
        mAudioPlayer.enableFadeInFadeOut(false);
        mAudioPlayer.setOnBufferingUpdateListener(mBufferingUpdateListener);
        mAudioPlayer.setOnPreparedListener(mPreparedListener);
        mAudioPlayer.setOnCompletionListener(mCompletionListener);
        mAudioPlayer.setOnInfoListener(mInfoListener);
        mAudioPlayer.setOnSeekCompleteListener(mSeekCompleteListener);
        mAudioPlayer.setOnErrorListener(mErrorListener);
        mAudioPlayer.setOnAdvertiseMentPlayStatusListener(mOnAdvertiseMentPlayStatusListener);
        mStatus = STATUS_INITED;
    }

    /**
     * Packs the app version code into one int, one digit per byte above a fixed high bit. For
     * example, version code 5432 gives ver1 5, ver2 4 and ver3 3, so the result is 0xA000000 |
     * 0x50000 | 0x400 | 0x3 = 0xA050403.
     */
    private int getPid() {
        int nVersionCode = AppPkgUtils.getVersionCode(mContext);
        int ver1 = nVersionCode / 1000;
        int ver2 = (nVersionCode % 1000) / 100;
        int ver3 = (nVersionCode % 100) / 10;
        int pid = 0xA000000 | ver1 << 16 | ver2 << 8 | ver3;
        return pid;
    }

    protected int getAudioSessionId() {
        LogUtil.d(TAG, "getAudioSessionId()");
        return mAudioPlayer.getAudioSessionId();
    }

    protected void setAudioSessionId(int sessionId) {
        LogUtil.d(TAG, "setAudioSessionId(), sessionId: " + sessionId);
        mAudioPlayer.setAudioSessionId(sessionId);
    }

    /**
     * Becomes true only in prepareToStart and false only in reset(), so most playback calls do
     * nothing between a reset and the next prepared callback.
     */
    protected boolean isPrepared() {
        return mIsPrepared;
    }

    protected void prepareAsync() {
        LogUtil.d(TAG, "prepareAsync()");
        mAudioPlayer.prepareAsync();
    }

    protected String mSongId = "";
    protected String mBitrate = "";

    public static final int STATUS_UNINITED = 0x0000;

    protected void setOnBufferingUpdateListener(StreamPlayer.OnBufferingUpdateListener listener) {
        mOnBufferingUpdateListener = listener;
    }

    protected void setOnCompletionListener(StreamPlayer.OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    protected void setOnErrorListener(StreamPlayer.OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    protected void setOnPreparedListener(StreamPlayer.OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    protected void setOnSeekCompleteListener(StreamPlayer.OnSeekCompleteListener listener) {
        mOnSeekCompleteListener = listener;
    }

    protected void setOnStartPlayListener(StreamPlayer.OnStartPlayListener listener) {
        mOnStartPlayListener = listener;
    }

    protected void setOnBlockListener(StreamPlayer.OnBlockListener listener) {
        mOnBlockListener = listener;
    }

    protected void setPlayInfoChangedListener(StreamPlayer.OnPlayInfoChangedListener listener) {
        mPlayInfoChangedListener = listener;
    }

    protected void setOnPlayStateChangedListener(StreamPlayer.OnPlayStateChangedListener listener) {
        mOnPlayStateChangedListener = listener;
    }

    protected void setOnShowLinkListener(StreamPlayer.OnShowLinkListener listener) {
        mShowLinkListener = listener;
    }

    protected void setVolume(int volue) {
        LogUtil.d(TAG, "setVolume(), volume: " + volue);
        mAudioPlayer.setVolume(volue, volue);
    }

    protected void setVolume(float leftvolue, float rightvolue) {
        LogUtil.d(TAG, "setVolume(), leftvolume: " + leftvolue + ";" + "rightVolume" + rightvolue);
        mAudioPlayer.setVolume(leftvolue, rightvolue);
    }

    protected void setWakeMode(Context context, int mode) {
        LogUtil.d(TAG, "setWakeMode()");
        mAudioPlayer.setWakeMode(context, mode);
    }

    /**
     * Each notify method checks its listener for null, so every listener is optional.
     */
    protected void notifyBufferingUpdate(int percent) {
        if (mOnBufferingUpdateListener != null) {
            mOnBufferingUpdateListener.onBufferingUpdate(percent);
        }
    }

    protected void notifyError(int errorId) {
        if (mOnErrorListener != null) {
            mOnErrorListener.onError(errorId);
        }
    }

    protected void notifyPlayCompleted() {
        if (mOnCompletionListener != null) {
            mOnCompletionListener.onCompletion();
        }
    }

    protected void notifySeekCompleted() {
        if (mOnSeekCompleteListener != null) {
            mOnSeekCompleteListener.onSeekComplete();
        }
    }

    protected void notifyStartPlay() {
        if (mOnStartPlayListener != null) {
            mOnStartPlayListener.onStartPlay(mSong);
        }
    }

    protected void notifyPlayStateChanged() {
        if (mOnPlayStateChangedListener != null) {
            mOnPlayStateChangedListener.onPlayStateChanged();
        }
    }

    /**
     * Current playback state, one of the STATUS_ constants below; it is written by the public
     * calls, by the AudioPlayer callbacks and by the URL worker.
     */
    protected int mStatus = STATUS_UNINITED;

    public static final int STATUS_BUFFING = 0x0001;
    public static final int STATUS_INITED = 0x0002;
    public static final int STATUS_PLAYING = 0x0003;
    public static final int STATUS_PAUSE = 0x0004;
    public static final int STATUS_RELEASE = 0x0005;
    public static final int STATUS_ERROR = 0x0006;
    public static final int STATUS_COMPLETED = 0x0007;
    public static final int STATUS_WAITING = 0x0008;
    protected int mErrorCode;

    /**
     * Marks the error state before informing the listener, so start() ignores further calls until
     * reset() returns the status to initialised.
     */
    protected void notifyError() {
        mStatus = STATUS_ERROR;
        notifyError(mErrorCode);
    }

    /**
     * mSong is always replaced, even by null, while the id and bitrate used for the next URL
     * request change only when the song has both a non-empty id and bitrate.
     */
    protected void setDataSource(Music music) {

        try {
            mSong = music;
            if ((mSong != null) && (!Util.isEmpty(mSong.mId)) && ((!Util.isEmpty(mSong.bitrate)))) {
                mSongId = mSong.mId;
                mBitrate = mSong.bitrate;
            }

        } catch (Exception e) {
        }
    }

    /**
     * An empty id or bitrate leaves the previous pair in place, so start() would request the
     * previous song.
     */
    protected void setDataSource(String id, String bitrate) {
        if ((!Util.isEmpty(id)) && ((!Util.isEmpty(bitrate)))) {
            mSongId = id;
            mBitrate = bitrate;
        }
    }

    /**
     * Only an initialised player requests a new URL. A paused or playing one just resumes through
     * startImpl, and a buffering, completed or released one ignores the call.
     */
    protected void start() {
        if (STATUS_ERROR == mStatus) {
            return;
        }

        if (!isPlayLocal()) {
            if (mStatus == STATUS_INITED) {
                doGetLinkImpl();
            } else if (mStatus == STATUS_PAUSE || mStatus == STATUS_PLAYING) {
                startImpl(false);
            }
        } else {
            startImpl(false);
        }
    }

    /**
     * There is no separate stopped state: a stopped player reports paused, so a later start()
     * resumes through startImpl rather than requesting a new URL.
     */
    protected void stop() {
        if (!isPrepared())
            return;
        mAudioPlayer.stop();
        mStatus = STATUS_PAUSE;
    }

    /**
     * Unless paused, the status is forced to playing, so a completed track that is seeked reports
     * playing again. The target is cached in mLastPos for getCurrentPosition until the seek
     * completes.
     */
    protected void seekTo(int msec) {
        try {
            if (!isPrepared())
                return;
            if (mStatus != STATUS_PAUSE) {
                mStatus = STATUS_PLAYING;
            }
            mAudioPlayer.seekTo(msec);
            mLastPos = msec;
            mIsSeeking = true;
        } catch (Exception e) {
            LogUtil.e(TAG, e.toString());
        }
    }

    /**
     * Returns 0 before preparation or when the player throws; the value feeds the progress loop in
     * PlayHandler, which stops once it reaches 100.
     */
    protected int getLoadingProgress() {
        if (isPlayLocal()) {
            return 100;
        }
        try {
            if (!isPrepared())
                return 0;
            int nProgress = mAudioPlayer.getProgress(false);
            return nProgress;
        } catch (Exception e) {
            LogUtil.d(TAG, e.toString());
        }
        return 0;
    }

    private int mLastPos = 0;

    /**
     * While an ad is about to play or playing, the player's position is read even though the song
     * is not prepared yet. During a seek, for example seekTo(30000), this returns 30000 until the
     * seek-complete callback clears mIsSeeking.
     */
    protected int getCurrentPosition() {
        if (!isPrepared() && !mWillAdPlay)
            return 0;
        if (mIsSeeking) {
            return mLastPos;
        }
        int curPos = mAudioPlayer.getCurrentPosition();
        mLastPos = curPos;
        return mLastPos;
    }

    protected int getDuration() {
        if (!isPrepared() && !mWillAdPlay)
            return 0;
        int nDuration = 0;
        // Online aac files take their duration from metadata seconds, so "215" gives 215000 ms.
        // Without a numeric value there, the player's own duration is used.
        if (!isPlayLocal() && (mMusicFile != null) && ("aac".equalsIgnoreCase(mMusicFile.mFileExt))) {
            try {
                nDuration = Integer.valueOf(mMusicFile.mFileDuration) * 1000;
            } catch (NumberFormatException e) {
                nDuration = mAudioPlayer.getDuration();
            }
        } else {
            nDuration = mAudioPlayer.getDuration();
        }
        return nDuration;
    }

    /**
     * Only the status decides this; the AudioPlayer itself is not queried.
     */
    protected boolean isPlaying() {
        if (mStatus == STATUS_PLAYING) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Also called from the info listener when playback blocks, which sets mIsBlocked first so that
     * startImpl refuses to resume until buffering ends.
     */
    protected void pause() {
        if (!isPrepared() && !mWillAdPlay)
            return;
        mAudioPlayer.pause();
        mStatus = STATUS_PAUSE;
        notifyPlayStateChanged();
    }

    /**
     * Removing pending progress messages stops the 500 ms refresh loop of the previous song.
     * mSongId becomes null but mBitrate is kept, so a later setDataSource must supply a new id
     * before start() can fetch a URL again.
     */
    protected void reset() {
        LogUtil.d(TAG, "reset(), status: " + mStatus);
        mMusicFile = null;
        mIsBlocked = false;
        mIsSeeking = false;
        mLastPos = 0;
        mHandler.removeMessages(ACTION_REFRESH_PROGRESS);
        mStatus = STATUS_INITED;
        mIsPrepared = false;
        mAudioPlayer.reset();
        mSong = null;
        mSongId = null;
        notifyPlayStateChanged();
    }

    /**
     * After release the status matches none of the cases in start(), so start() does nothing.
     */
    protected void release() {
        mAudioPlayer.release();
        mStatus = STATUS_RELEASE;
    }

    private AudioPlayer.OnBufferingUpdateListener mBufferingUpdateListener = new AudioPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(AudioPlayer mp, int percent) {
            LogUtil.v(TAG, "onBufferingUpdate percent: " + percent);
            notifyBufferingUpdate(percent);
        }
    };

    /**
     * True from the ad "will play" status until all ads end; while set, position, duration, pause
     * and startImpl work before the song itself is prepared.
     */
    private boolean mWillAdPlay = false;

    private AudioPlayer.OnPreparedListener mPreparedListener = new AudioPlayer.OnPreparedListener() {

        @Override
        public void onPrepared(AudioPlayer mp) {

            // When ads come first, preparation only starts the player for the ad sequence; the
            // song is marked prepared later, when the all-ads-end status arrives.
            if (OnlinePlayer.this.mWillAdPlay) {
                OnlinePlayer.this.mAudioPlayer.start();
            } else {
                prepareToStart(mp, false);
            }
        }
    };

    /**
     * Sets the prepared flag before startImpl, because startImpl returns early for an unprepared
     * player with no ad pending. It then starts the progress loop and informs the prepared
     * listener.
     */
    private void prepareToStart(AudioPlayer mp, boolean isAd) {
        if (mp == null) {
            LogUtil.v(TAG, "onPrepared error");
            return;
        }

        LogUtil.v(TAG, "onPrepared OK!");
        mIsPrepared = true;
        startImpl(isAd);
        mHandler.sendEmptyMessage(ACTION_REFRESH_PROGRESS);
        if (mOnPreparedListener != null) {
            mOnPreparedListener.onPrepared();
        }
    }

    private AudioPlayer.OnCompletionListener mCompletionListener = new AudioPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(AudioPlayer mp) {
            mStatus = STATUS_COMPLETED;
            notifyPlayCompleted();
        }
    };

    private boolean mIsBlocked = false;
    private AudioPlayer.OnInfoListener mInfoListener = new AudioPlayer.OnInfoListener() {

        @Override
        public boolean onInfo(AudioPlayer mp, int what, int extra) {
            LogUtil.v(TAG, "onInfo what: " + what + ", extra: " + extra);
            switch (what) {
                // Blocking sets the flag before pause() so that startImpl stays blocked until the
                // buffering-end info clears it.
                case 704:
                    // playback blocked while buffering
                    mIsBlocked = true;
                    pause();
                    if (null != mOnBlockListener)
                        mOnBlockListener.onBlocked();
                    break;
                case AudioPlayer.MEDIA_INFO_BUFFERING_END:
                    // buffering finished, resume playback
                    mIsBlocked = false;
                    startImpl(false);
                    break;

                // This code only counts toward the ad log while an ad is playing; otherwise it is
                // ignored.
                case 902:
                    if (OnlinePlayer.this.isAdPlaying()) {
                        LogHelper.createInstance(OnlinePlayer.this.mContext).addBuffct();
                    }
                    break;
            }
            // Returning false for every info code, including those handled above.
            return false;
        }
    };

    private AudioPlayer.OnSeekCompleteListener mSeekCompleteListener = new AudioPlayer.OnSeekCompleteListener() {
        @Override
        public void onSeekComplete(AudioPlayer mp) {
            mIsSeeking = false;
            notifySeekCompleted();
        }
    };

    private AudioPlayer.OnErrorListener mErrorListener = new AudioPlayer.OnErrorListener() {
        @Override
        public boolean onError(AudioPlayer mp, int what, int extra) {
            LogUtil.v(TAG, "onError error!!! ");
            // The status is set to error here and again inside logError, which also informs the
            // error listener with the player's what code.
            mStatus = STATUS_ERROR;
            logError(what);
            return true;
        }
    };

    public boolean isAdPlaying() {
        return mWillAdPlay;
    }

    private AudioPlayer.OnAdvertiseMentPlayStatusListener mOnAdvertiseMentPlayStatusListener = new AudioPlayer.OnAdvertiseMentPlayStatusListener() {

        @Override
        public void onAdvertiseMentPlayStatus(AudioPlayer mp, int status, int adId, int pos) {
            // Callbacks from any other AudioPlayer instance are ignored.
            if (mp == mAudioPlayer) {
                LogUtil.d(TAG, "OnAdvertiseMentPlayStatus :" + status + "adId:" + adId + "pos:" + pos);
                // Status values above 1 are also posted to PlayHandler, so AdvertiseMentManager
                // learns of them on the handler's looper rather than on the player's callback
                // thread.
                if (status > 1) {
                    HashMap<String, Integer> statusMap = new HashMap<String, Integer>();
                    statusMap.put("status", status);
                    statusMap.put("adId", adId);
                    statusMap.put("pos", pos);

                    mHandler.sendMessage(Message.obtain(mHandler, ACTION_ADVERTISEMENT_PLAY_STATUS, statusMap));
                }
                switch (status) {
                    case AudioPlayer.AD_STATUS_WILL_PLAY:
                        mWillAdPlay = true;
                        LogHelper.createInstance(OnlinePlayer.this.mContext).resetAdTimeStamp();
                        break;
                    case AudioPlayer.AD_STATUS_PRE_DOWNLOAD:
                        onPreDownloadAd();
                        break;
                    case AudioPlayer.AD_STATUS_START:
                        OnlineDataLog.createInstance(OnlinePlayer.this.mContext).sendAdPlayStart(String.valueOf(adId));
                        OnlineDataLog.createInstance(OnlinePlayer.this.mContext).sendAdPlay100ms(String.valueOf(adId));
                        break;
                    case AudioPlayer.AD_STATUS_END:
                        OnlineDataLog.createInstance(OnlinePlayer.this.mContext).sendAdPlayEnd(String.valueOf(adId));
                        break;
                    case AudioPlayer.AD_STATUS_ALL_END:
                        // ads finished, start the music itself
                        mWillAdPlay = false;
                        // Passing true makes startImpl skip another AudioPlayer.start() and only
                        // update status, listeners and statistics for the song.
                        prepareToStart(mp, true);
                        break;
                    default:
                        break;
                }
            }
        }
    };
    private static final int ACTION_LOG_END_GETURL = 0;
    private static final int ACTION_REFRESH_PROGRESS = 1;
    private static final int ACTION_ERROR = 2;
    private static final int ACTION_ADVERTISEMENT_PLAY_STATUS = 3;

    /**
     * Runs preDownloadAd on the request thread pool so the ad-material request does not block the
     * player callback.
     */
    public void onPreDownloadAd() {
        Job job = new Job() {

            @Override
            protected void run() {
                preDownloadAd();
            }
        };
        DataRequestThreadPool.submit(job);
    }

    /**
     * Requests fresh ad material, then queues a pre-download for each audio URL of the material
     * currently held. Nothing is queued when there is no material or its list is empty. The
     * download delegates only log progress, state changes and errors.
     */
    public void preDownloadAd() {
        LogUtil.d(TAG, "onPreDownloadAd :");
        AdvertiseMentManager.getInstance(mContext).getAdMaterialAsync(mContext);
        AdMaterial adMaterial = AdvertiseMentManager.getInstance(mContext).getCurrentAdMaterial();

        if (adMaterial == null || adMaterial.mAdDataList == null || adMaterial.mAdDataList.size() <= 0) {
            return;
        }

        for (int i = 0; i < adMaterial.mAdDataList.size(); i++) {

            String url = adMaterial.mAdDataList.get(i).mAudioUrl;

            AudioPlayer.postPreDownloadTask(url, new OnTaskDownloadDelegate() {
                @Override
                public void onTaskIdProgress(int taskId, int progress) {
                    LogUtil.v(TAG, "onTaskIdProgress task_id" + taskId + "progress " + progress);
                }

                @Override
                public void onTaskIdStatusChanged(int taskId, int newState, int oldState) {
                    LogUtil.v(TAG, "onTaskIdStatusChanged task_id" + taskId + "status " + oldState + " to " + newState);
                }

                @Override
                public void onTaskIdErrorCode(int taskId, int state, int errorCode) {
                    LogUtil.v(TAG, "onTaskIdErrorCode task_id" + taskId + "error " + errorCode);
                }

                @Override
                public void onTaskIdTimeout(int taskId) {
                }
            });
        }
    }

    /**
     * Handles progress, error and ad-status messages on the looper given to the constructor, so
     * listener calls made from here run on that thread.
     */
    class PlayHandler extends Handler {

        public PlayHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Polls loading progress every 500 ms, reporting each value as a buffering update,
                // and stops rescheduling once it reaches 100.
                case ACTION_REFRESH_PROGRESS:
                    int nProgress = getLoadingProgress();
                    notifyBufferingUpdate(nProgress);
                    if (nProgress < 100) {
                        sendEmptyMessageDelayed(ACTION_REFRESH_PROGRESS, 500);
                    }
                    break;
                case ACTION_ERROR:
                    // msg.obj may be an Integer or another object; String.valueOf then parseInt
                    // turns it into the code passed to the error listener.
                    int errorCode = Integer.parseInt(String.valueOf(msg.obj));
                    notifyError(errorCode);
                    break;
                case ACTION_ADVERTISEMENT_PLAY_STATUS:

                    // Keys missing from the map default to 0 before the manager is notified.
                    HashMap<String, Integer> statusMap = (HashMap<String, Integer>) msg.obj;
                    int status = 0;
                    int adId = 0;
                    int pos = 0;
                    if (statusMap.containsKey("status")) {
                        status = statusMap.get("status");
                    }
                    if (statusMap.containsKey("adId")) {
                        adId = statusMap.get("adId");
                    }
                    if (statusMap.containsKey("pos")) {
                        pos = statusMap.get("pos");
                    }
                    AdvertiseMentManager.getInstance(mContext).notifyAdStatusChanged(status, adId, pos);
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Stores the code first, because notifyError() reports mErrorCode to the listener.
     */
    protected void logError(int errorCode) {
        mErrorCode = errorCode;
        notifyError();
        LogUtil.v(TAG, "logError");
        mStatus = STATUS_ERROR;
    }

    private boolean isPlayLocal() {
        return false;
    }

    /**
     * Called on the GetUrlThread worker. An exception while the source is set or prepared reaches
     * the listeners as ERROR_INTERNAL through PlayHandler.
     */
    protected void startOnlineImpl(MusicFile musicFile) {
        LogUtil.d(TAG, "initAndPlay(), status: " + mStatus);
        try {

            mMusicFile = musicFile;
            StringBuffer strbuffer = new StringBuffer();
            strbuffer.append("p2p://");
            strbuffer.append("size:" + musicFile.mFileSize + ":");
            strbuffer.append("bitrate:" + musicFile.mFileBitrate + ":");
            strbuffer.append("proprity:1:");
            strbuffer.append("url:" + musicFile.mFileLink);
            String urls = strbuffer.toString();
            LogUtil.v(TAG, "source: " + urls);

            int nDuration = 0;
            // A duration of "215" gives 215000 ms; a missing or non-numeric value leaves 0 and
            // only logs the error.
            try {
                nDuration = Integer.valueOf(mMusicFile.mFileDuration) * 1000;
            } catch (NumberFormatException e) {
                LogUtil.e(TAG, e.getMessage());
            }

            final HttpHost unicomProxyHost = NetworkUtil.getUnicomProxy(mContext);
            if (unicomProxyHost != null) {
                AudioPlayer.setProxy(unicomProxyHost.getHostName(), unicomProxyHost.getPort(), "PROXY_USER_PLACEHOLDER",
                        "PROXY_PASSWORD_PLACEHOLDER");
            }
            // Cleared before each new source, so an ad flag from the previous song cannot make
            // startImpl or getCurrentPosition treat the new song as ready.
            mWillAdPlay = false;
            AdvertiseMentMultiListInfo adMultiListInfo = new AdvertiseMentMultiListInfo();

            // With ad info, the song duration travels inside adMultiListInfo. Without it, the
            // player gets the duration through setRefrenceDuration.
            boolean adConstruSuccess = constructAdInfo(urls, nDuration, adMultiListInfo);
            if (adConstruSuccess) {
                mAudioPlayer.setDataSource(adMultiListInfo);
            } else {// no ad info, play the url directly
                mAudioPlayer.setRefrenceDuration(nDuration);
                mAudioPlayer.setDataSource(urls);
            }
            // Preparation only starts while the song is still waiting for its URL; in any other
            // state the source is set but not prepared here.
            if (mStatus == STATUS_INITED || mStatus == STATUS_BUFFING) {
                mAudioPlayer.prepareAsync();
            }
        } catch (Exception e) {
            e.printStackTrace();
            mHandler.sendMessage(Message.obtain(mHandler, ACTION_ERROR, ERROR_INTERNAL));
        }
    }

    /**
     * Fills the given info with the song URL and duration plus one group of ads anchored at
     * position 0 and time 0. It returns false when there is no material, or when any ad has a null
     * URL or a non-numeric id or duration; the caller then plays the plain URL. A material with an
     * empty ad list still returns true, with an empty group.
     */
    private boolean constructAdInfo(String urls, int nDuration, AdvertiseMentMultiListInfo multiAdvertisementInfo) {
        AdvertiseMentManager adMgr = AdvertiseMentManager.getInstance(mContext);
        AdMaterial adMaterial = adMgr.getCurrentAdMaterial();
        if (adMaterial == null || adMaterial.mAdDataList == null) {
            return false;
        }

        multiAdvertisementInfo.mediaUrl = urls;
        multiAdvertisementInfo.mediaDuration = nDuration;
        multiAdvertisementInfo.adListAdvertiseMentMulti = new ArrayList<AdvertiseMentMulti>();
        AdvertiseMentMulti adMulti = new AdvertiseMentMulti();
        Anchor anchor = new Anchor();
        anchor.anchorPos = 0;
        anchor.anchorTime = 0;
        adMulti.adAnchor = anchor;
        adMulti.adListAdvertiseMent = new ArrayList<AdvertiseMent>();

        for (int i = 0; i < adMaterial.mAdDataList.size(); i++) {
            AdvertiseMent ads = new AdvertiseMent();
            ads.adUrl = adMaterial.mAdDataList.get(i).mAudioUrl;
            if (ads.adUrl == null) {
                return false;
            }
            try {
                ads.adId = Integer.valueOf(adMaterial.mAdDataList.get(i).mId);
                ads.adDuration = Integer.valueOf(adMaterial.mAdDataList.get(i).mAudioDuration);
            } catch (NumberFormatException e) {
                LogUtil.e(TAG, e.getMessage());
                return false;
            }

            adMulti.adListAdvertiseMent.add(ads);
        }

        multiAdvertisementInfo.adListAdvertiseMentMulti.add(adMulti);

        return true;
    }

    /**
     * Does nothing before preparation, unless an ad is pending, and does nothing while playback is
     * blocked. Otherwise it starts the player, unless the call comes from the end of the ads, sets
     * the status to playing and sends the connect-time statistic.
     */
    private void startImpl(boolean isFromAd) {
        if (!isPrepared() && !mWillAdPlay) {
            return;
        }
        if (mIsBlocked) {
            return;
        }
        LogUtil.d(TAG, "start()");
        if (!isFromAd) {
            // Any Throwable from start is reported as ERROR_INTERNAL, and the status stays
            // unchanged.
            try {
                mAudioPlayer.start();
            } catch (Throwable e) {
                notifyError(ERROR_INTERNAL);
                return;
            }
        }
        // The start listener fires on every move into playing, including a resume from pause, but
        // not on a repeated start while already playing.
        if (mStatus != STATUS_PLAYING) {
            notifyStartPlay();
        }
        LogUtil.v(TAG, "start real playback");
        mStatus = STATUS_PLAYING;
        notifyPlayStateChanged();
        sendMTJ();
    }

    /**
     * Reports the time from the song's own timestamp to now; nothing is sent when no song is set.
     */
    public void sendMTJ() {
        if (mSong != null) {
            BaiduMTJ.getInstance(mContext).preSendConnectTime(mSong.getTimeStamp(), System.currentTimeMillis());
            timeStamp = -1;
        }
    }

    /**
     * The status moves to buffering before the worker starts, so a second start() call does not
     * spawn another URL request.
     */
    private void doGetLinkImpl() {
        mStatus = STATUS_BUFFING;
        getUrl(mSongId, mBitrate);
    }

    /**
     * Worker that resolves a song id and bitrate into a Music result off the caller's thread.
     * Errors go to PlayHandler as ACTION_ERROR, while the show-link and play-info listeners are
     * called directly on this worker thread.
     */
    class GetUrlThread extends Thread {
        private String mSongId;
        private String mBitrate;

        public GetUrlThread(String id, String bitrate) {
            mSongId = id;
            mBitrate = bitrate;
        }

        public void run() {
            // The id must parse as a long; the second argument asks the server to include URLs.
            Music music = getMusic(Long.parseLong(mSongId), 1, mBitrate);
            if (music == null) {
                mHandler.sendMessage(Message.obtain(mHandler, ACTION_ERROR, PlayinglistManager.ERROR_UNAVAILABLE));
                return;
            }
            // map server error codes to player error codes
            if (music.getErrorCode() == BaseObject.ERROR_NON_PAYMENT_ACCOUNT) {
                mHandler.sendMessage(Message.obtain(mHandler, ACTION_ERROR, ErrorCode.NON_PAYMENT_ACCOUNT));
                return;
            }

            if (music.getErrorCode() == BaseObject.ERROR_INSUFFICIENT_PERMISSIONS) {
                mHandler.sendMessage(Message.obtain(mHandler, ACTION_ERROR, ErrorCode.ACCOUNT_INSUFFICIENT_PERMISSIONS));
                return;
            }

            if (music.getErrorCode() == BaseObject.INVALIDE_FACTORY_FOR_LOSSLESS) {
                mHandler.sendMessage(Message.obtain(mHandler, ACTION_ERROR, ErrorCode.INVALIDE_FACTORY_FOR_LOSSLESS));
                return;
            }
            isShowLink = false;
            if (music.getErrorCode() == BaseObject.OK) {
                MusicFile musicFile = null;
                if (music == null || music.getItems() == null) {
                    mHandler.sendMessage(Message.obtain(mHandler, ACTION_ERROR, PlayinglistManager.ERROR_UNAVAILABLE));
                    return;
                }

                // Only the first file of the result is played.
                musicFile = music.getItems().get(0);

                // Resource types "2" and "3" set the flag returned by isThirdLink and reported to
                // the show-link listener.
                if (music.mResouceType.equals("2") || music.mResouceType.equals("3")) {
                    isShowLink = true;
                } else {
                    isShowLink = false;
                }
                if (mShowLinkListener != null) {
                    mShowLinkListener.onIsShowLink(isShowLink, music.mId);
                }
                if (musicFile == null) {
                    mHandler.sendMessage(Message.obtain(mHandler, ACTION_ERROR, PlayinglistManager.ERROR_UNAVAILABLE));
                    return;
                }

                mShowLink = musicFile.mShowLink;
                if (!TextUtil.isEmpty(mShowLink)) {
                    if (mShowLinkListener != null) {
                        mShowLinkListener.onGetShowLink(mShowLink, music.mId);
                    }
                }

                // mSong is replaced by the server's result only after startOnlineImpl returns, so
                // the play-info listener receives the fetched song.
                mMusicFile = musicFile;
                startOnlineImpl(musicFile);
                mSong = music;
                if (mPlayInfoChangedListener != null) {
                    mPlayInfoChangedListener.onPlayInfoChanged(mSong);
                    if (mSong != null) {
                        LogUtil.i(TAG, "GetUrlThread...mSong.getTimeStamp() = " + mSong.getTimeStamp());
                        if (BaiduMTJ.getInstance(mContext) != null) {
                            BaiduMTJ.getInstance(mContext).preSendSelectLinkTime(mSong.getTimeStamp(),
                                    System.currentTimeMillis());
                        }
                    } else {
                        LogUtil.e(TAG, "music == null ...");
                    }
                }

            } else {
                mHandler.sendMessage(Message.obtain(mHandler, ACTION_ERROR, music.getErrorCode()));
                LogUtil.i(TAG, "GetUrlThread...sendSelectError... ");
                BaiduMTJ.getInstance(mContext).sendSelectError();
            }
        }
    }

    /**
     * Each call counts a select and starts a new thread; doGetLinkImpl is the only caller shown.
     */
    private void getUrl(String id, String bitrate) {
        if (TextUtil.isEmpty(id)) {
            return;
        }
        BaiduMTJ.getInstance(mContext).sendSelectCount();
        GetUrlThread getUrlThread = new GetUrlThread(id, bitrate);
        getUrlThread.start();
    }

    public boolean isBlocked() {
        return mIsBlocked;
    }

    /**
     * Chooses the request by bitrate string: flac and "2000" take their own lossless requests; any
     * other value goes to the normal synchronous song request.
     */
    private Music getMusic(long songId, int isNeedUrl, String bitrate) {
        // flac goes to the lossless play info request, "2000" to the lossless experience request.
        if (bitrate.equals(DEFAULT_LOSSLESS_BITRATE)) { // flac无损音乐
            return OnlineManagerEngine.getInstance(mContext).getLosslessManager(mContext).getLosslessMusic(mContext, songId);
        } else if (bitrate.equals(LOSSLESS_DOWNLOAD_EXPERIENCE)) {
            MusicManager manager = MusicManager.getInstance(mContext);
            return manager.getLosslessExpMusic(songId);
        } else {
            MusicManager manager = MusicManager.getInstance(mContext);
            return manager.getMusicSync(songId, isNeedUrl, bitrate);
        }

    }

    public String getShowLink() {
        return mShowLink;
    }

    public boolean isThirdLink() {
        return isShowLink;
    }

    public String getMusicId() {
        return mSongId;
    }

    /**
     * A missing tactics object clears the player's ad policy. Otherwise the policy takes the
     * first-insert song number and per-song maximum count from the tactics, and a fixed per-song
     * valid time of 60.
     */
    public void resetAdPolicy() {
        if (mAudioPlayer != null) {
            LogUtil.v(TAG, "resetAdPolicy");
            AdTactics tactics = AdvertiseMentManager.getInstance(mContext).getCurrentAdTactics();
            if (tactics == null) {
                LogUtil.v(TAG, "resetAdPolicy, tactics is null");
                mAudioPlayer.setAdvertisementPolicy(null);
                return;
            }
            LogUtil.d(TAG, "AdPolicy: " + tactics.mAfrequency);
            AdvertiseMentPolicy policy = new AdvertiseMentPolicy();
            policy.adpFirstInsertSongNum = tactics.mAdFirstInsertSongNum;
            policy.adpSingalSongValidTime = 60;
            policy.adpSingalSongMaxCount = tactics.mAdSingalSongMaxCount;

            // A missing or non-numeric minimum time sets the total-time limit to 0 instead of
            // aborting the policy update.
            try {
                policy.pMaxTotalTime = Integer.valueOf(tactics.mMinimumTime);
            } catch (NumberFormatException e) {
                LogUtil.e(TAG, e.getMessage());
                policy.pMaxTotalTime = 0;
            }
            mAudioPlayer.setAdvertisementPolicy(policy);
        }
    }

}
