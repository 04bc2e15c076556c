package com.baidu.music.player;

import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;

import com.baidu.music.util.LogUtil;
import com.baidu.util.audiocore.AudioPlayer;

import java.io.IOException;

public class LocalPlayer {

    private static final String TAG = "LocalPlayer";

    /** 当前播放器实例 **/
    private AudioPlayer mMediaPlayer = new AudioPlayer();
    private Context mContext;
    /** 播放器是否初始化成功 **/
    private boolean mIsInitialized = false;
    /** 播放是否有错误 **/
    private boolean mHasError = false;

    /** 播放器监听接口，mOnPreparedListener, mOnErrorListener, mOnCompletionListener **/
    private OnPreparedListener mOnPreparedListener;

    private OnErrorListener mOnErrorListener;

    private OnCompletionListener mOnCompletionListener;

    private static final int NOT_STARTED = 0;

    private static final int STOPPED = 1;

    private static final int PLAYING = 2;

    private static final int PAUSED = 3;

    private int mStatus = NOT_STARTED;

    /** 播放器保持后台播放锁类型 **/
    public LocalPlayer(Context context) {
        this.mContext = context;
        // Wake mode is set only here, on the player created with the field.
        mMediaPlayer.setWakeMode(this.mContext, PowerManager.PARTIAL_WAKE_LOCK);
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    /**
     * 播放器数据源设置
     * 
     * @param path
     */
    public void setDataSource(String path) {
        // Blocking setup. reset() clears both flags first, and readiness is set only after
        // prepare() returns. IOException, IllegalArgumentException and IllegalStateException
        // leave the player uninitialized.
        try {
            reset();
            // The prepared callback is cleared because readiness is set directly after the
            // synchronous prepare returns.
            mMediaPlayer.setOnPreparedListener(null);
            mMediaPlayer.setOnCompletionListener(mCompletionListener);
            mMediaPlayer.setOnErrorListener(mErrorListener);
            if (path.startsWith("content://")) {
                mMediaPlayer.setDataSource(mContext, Uri.parse(path));
            } else {
                mMediaPlayer.setDataSource(path);
            }
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.prepare();
        } catch (IOException ex) {
            mIsInitialized = false;
            return;
        } catch (IllegalArgumentException ex) {
            mIsInitialized = false;
            return;
        } catch (IllegalStateException e) {
            e.printStackTrace();
            mIsInitialized = false;
            return;
        }
        mIsInitialized = true;
    }

    /**
     * Readiness is not set here: mIsInitialized becomes true only when mPreparedlistener receives
     * onPrepared. After an IllegalStateException the flag stays false, because reset already
     * cleared it.
     */
    private void setDataSourceAsync(String path) {

        LogUtil.d(TAG, "+++setDataSourceAsync,path:" + path);
        try {
            reset();
            mMediaPlayer.setOnPreparedListener(mPreparedlistener);
            mMediaPlayer.setOnCompletionListener(mCompletionListener);
            mMediaPlayer.setOnErrorListener(mErrorListener);
            if (path.startsWith("content://")) {
                mMediaPlayer.setDataSource(mContext, Uri.parse(path));
            } else {
                mMediaPlayer.setDataSource(path);
            }
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.prepareAsync();
        } catch (IOException ex) {
            mIsInitialized = false;
            return;
        } catch (IllegalArgumentException ex) {
            mIsInitialized = false;
            return;
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /** 播放器是否已经初始化成功 **/
    public boolean isInitialized() {
        return mIsInitialized;
    }

    /**
     * 重置播放器，恢复到初始状态
     */
    public void reset() {
        // Both flags are cleared before the player reset, so they are false even if that reset
        // throws.
        mIsInitialized = false;
        mHasError = false;

        try {
            mMediaPlayer.reset();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

    }

    public void start() {
        try {
            mMediaPlayer.start();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        // The status becomes PLAYING even when start threw.
        mStatus = PLAYING;
    }

    public void pause() {
        try {
            mMediaPlayer.pause();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        mStatus = PAUSED;
    }

    /**
     * Same call as start; it only records the status under a separate name.
     */
    public void resume() {
        try {
            mMediaPlayer.start();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        mStatus = PLAYING;
    }

    public void stop() {
        try {
            // A paused player is not playing, so the underlying stop is skipped, yet mStatus still
            // becomes STOPPED and position then returns 0. Any exception, including one from
            // isPlaying, is swallowed.
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
            }
        } catch (Exception e) {
        }
        mStatus = STOPPED;
    }

    public void release() {
        // Stops, clears readiness and releases the AudioPlayer.
        stop();
        mIsInitialized = false;
        mMediaPlayer.release();
    }

    /**
     * Neither this method nor prepareAsync sets mIsInitialized. After prepareAsync the flag turns
     * true only if mPreparedlistener is installed, and only setDataSourceAsync installs it.
     */
    public void prepare() throws IllegalStateException, IOException {
        if (mMediaPlayer == null)
            return;
        mMediaPlayer.prepare();
    }

    public void prepareAsync() throws IllegalStateException, IOException {
        if (mMediaPlayer == null)
            return;
        mMediaPlayer.prepareAsync();
    }

    /** 播放器是否正在播放 **/
    public boolean isPlaying() {
        boolean isPlaying = false;
        try {
            // Returns false when the player throws IllegalStateException.
            isPlaying = mMediaPlayer.isPlaying();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        return isPlaying;
    }

    /** 播放器总时间 **/
    public int duration() {
        // -1 after an error or before preparation has succeeded.
        if (!mHasError && isInitialized()) {
            return mMediaPlayer.getDuration();
        }

        return -1;
    }

    /** 播放器当前位置 **/
    public int position() {
        if (mHasError) {
            return -1;
        }
        // Checked before the player is asked, so a stopped player always reports 0 and an error
        // takes priority with -1. If getCurrentPosition throws, 0 is returned.
        if (mStatus == STOPPED) {
            return 0;
        }
        int pos = 0;
        try {
            pos = mMediaPlayer.getCurrentPosition();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        return pos;
    }

    /** 播放器定位 **/
    public int seek(int whereto) {

        if (mHasError) {
            return -1;
        }
        try {
            // Not guarded by mIsInitialized; the requested position is echoed back, not the
            // position reached, e.g. seek(30000) returns 30000 even if the call threw.
            mMediaPlayer.seekTo(whereto);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        return whereto;
    }

    /** 播放器音量设置 **/
    public void setVolume(float vol, float vol2) {
        mMediaPlayer.setVolume(vol, vol2);
    }

    public void setSessionId(int sessionId) {
        if (mMediaPlayer == null) {
            LogUtil.d(TAG, "the mMediaPlayer is null ,can't set sessionid");
            return;
        }
        mMediaPlayer.setAudioSessionId(sessionId);
    }

    /**
     * 返回播放器的音频会话ID，低于API 9时返回0
     * 
     * @return sessionid
     */
    public int getSessionId() {
        int sessionid = 0;
        try {
            // GINGERBREAD is API 9, so older devices get 0 without the player being asked.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                sessionid = mMediaPlayer.getAudioSessionId();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        return sessionid;
    }

    AudioPlayer.OnCompletionListener mCompletionListener = new AudioPlayer.OnCompletionListener() {

        @Override
        public void onCompletion(AudioPlayer mp) {
            // The completion is forwarded only when a listener is set; otherwise it is dropped.
            if (mOnCompletionListener != null) {
                mOnCompletionListener.onCompletion();
            }
        }
    };

    AudioPlayer.OnPreparedListener mPreparedlistener = new AudioPlayer.OnPreparedListener() {

        @Override
        public void onPrepared(AudioPlayer mp) {
            // The only place where an asynchronous preparation marks the player as ready.
            mIsInitialized = true;
            if (null != mOnPreparedListener) {
                mOnPreparedListener.onPrepared();
            }
        }
    };

    AudioPlayer.OnErrorListener mErrorListener = new AudioPlayer.OnErrorListener() {

        @Override
        public boolean onError(AudioPlayer mp, int what, int extra) {
            // Releases the player and replaces it with a fresh AudioPlayer. Listeners and wake mode
            // set on the old one are not carried over; the next setDataSource installs the
            // listeners again.
            mHasError = true;
            try {
                mIsInitialized = false;
                mMediaPlayer.reset();
                mMediaPlayer.release();
                mMediaPlayer = new AudioPlayer();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }

            // The caller's listener decides the return value; without a listener the error counts
            // as handled (true).
            if (null != mOnErrorListener) {
                return mOnErrorListener.onError(what, extra);
            }

            return true;
        }
    };

    public interface OnCompletionListener {
        public void onCompletion();
    }

    public interface OnErrorListener {
        public boolean onError(int what, int extra);
    }

    public interface OnPreparedListener {
        public void onPrepared();

    }
}
