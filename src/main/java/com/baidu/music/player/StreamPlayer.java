/*
 * Wraps an OnlinePlayer in a process-wide singleton that plays songs by numeric id and bitrate,
 * keeps a current playlist with an index into it, and records play logs through StreamPlayerLog.
 * Public commands such as start, pause, stop, playNext and playPrevious only post messages to
 * mHandler, and the matching Imp methods do the player work when the handler's thread handles
 * them. Player callbacks reach private wrapper listeners, which update mPlayerState, open or close
 * the log entry and then pass the event on to any client listener that has been set. prepare
 * resets the player, sets the data source and queues the start itself.
 */
package com.baidu.music.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.baidu.music.log.StreamPlayerLog;
import com.baidu.music.model.Music;
import com.baidu.music.onlinedata.PlayinglistManager;
import com.baidu.music.util.LogUtil;
import com.baidu.music.util.NetworkUtil;
import com.baidu.utils.TextUtil;

import java.util.ArrayList;
import java.util.List;

public class StreamPlayer {
	private static final String TAG = "StreamPlayer";

	/**
	 * Holds one of the AUTO_RESUME_DOWNLOAD values below, as set through setAutoResumeDownload.
	 */
	private int isResumeDownloadType = AUTO_RESUME_DOWNLOAD;
	/**
	 * In prepare, a numeric bitrate at or above this value sets mIsHD.
	 */
	private static final int HD_BITRATE = 192;
    /**
     * State codes set in this class: 0 by resetState, 1 by start or seek, 2 by pause, 3 by stop, 4
     * on completion, 5 on error and 6 on block.
     */
    private int mPlayerState = 0;

    private Context mContext;
    /**
     * Position in mCurrentList of the song being played; it is public and has a setter, so
     * playCurrent checks its range before each use.
     */
    public int mCurrentIndex = 0;
	private OnlinePlayer mMediaPlayer;
	private StreamPlayerLog mLogController;
	/**
	 * -1 means no log entry is open; onPlayInfoChanged replaces it with the id returned by
	 * beginPlayAction.
	 */
	private long mLogPlayId = -1;
	/**
	 * pauseImp sets this flag and the time below, so that the next start() can add the paused span
	 * to the open log entry.
	 */
	private boolean mLogIsPause = false;
	private long mLogPauseTime = -1;

	private long mMusicId;
	private int mCurrentPosition = 0;
	private boolean mIsHD;
	private String mBitrate;
	private boolean mIsFileExist = false;
	private OnPreparedListener mPreparedListener;
	private OnCompletionListener mCompletionListener;
	private OnBufferingUpdateListener mBufferingUpdateListener;
	private OnBlockListener mOnBlockListener;
	private OnSeekCompleteListener mSeekCompleteListener;
	private OnShowLinkListener mShowLinkListener;
	private OnStartPlayListener mStartPlayListener;

	private PlayinglistManager.OnPlayListListener mPlayListListener;
	public static int AUTO_RESUME_DOWNLOAD = 1;
	public static int AUTO_RESUME_DOWNLOAD_WIFI = 2;
	public static int AUTO_RESUME_DOWNLOAD_NETWORK = 3;
	public static int AUTO_RESUME_DOWNLOAD_NONE = 4;
	/**
	 * The list also serves as the lock for addPlayList and setPlayList; the other readers do not
	 * take that lock.
	 */
	public List<Music> mCurrentList;
	
	/**
	 * The context given on the first call is the one kept. Later calls return the same instance
	 * whatever context they pass, until release() drops it.
	 */
	public static StreamPlayer getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new StreamPlayer(context);
		}
		return mInstance;
	}

	private static StreamPlayer mInstance;
	
	private boolean isStopDownloadWhenPause = false;
	/**
	 * When a connectivity change arrives and NetworkUtil reports no connection, this receiver sets
	 * isStopDownloadWhenPause to true; it never sets the flag back to false.
	 */
	private BroadcastReceiver mNetworkListener = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (!NetworkUtil.isNetworkConnected(context)) {
				isStopDownloadWhenPause = true;
			}
		}
	};

	/**
	 * A Handler built with no Looper argument binds to the Looper of the thread that creates the
	 * instance, so every queued command runs on that thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
            if(msg.what == MSG_PAUSE) {
                pauseImp();
            } else if(msg.what == MSG_PLAY) {
                startImp();
            } else if(msg.what == MSG_STOP_PLAY) {
                stopImp();
            } else if(msg.what == MSG_PLAY_NEXT) {
                playNextImp();
            } else if(msg.what == MSG_PLAY_PREVIOUS) {
                playPreviousImp();
            }
		}
	};

	private static final int MSG_STOP_PLAY =  10;
	private static final int MSG_INIT = 11;
	private static final int MSG_PLAY = 12;
    private static final int MSG_PAUSE = 13;
    /**
     * These values only need to differ from the other MSG codes, because all of them share
     * mHandler.
     */
    private static final int MSG_PLAY_PREVIOUS = 1;
    private static final int MSG_PLAY_NEXT = 2;
    
	/**
	 * The client listener runs first and the state becomes 4 after it. The open log entry is then
	 * ended and sent, so a later prepare sends that same id again only if mLogPlayId has not
	 * changed.
	 */
	private OnCompletionListener mMediaCompletionListner = new OnCompletionListener() {
		@Override
		public void onCompletion() {
            LogUtil.d(TAG, "in complete mBitRate = ");
			if (mCompletionListener != null) {
				mCompletionListener.onCompletion();
			}
			mPlayerState = 4;
			mLogController.endPlayAction(mLogPlayId);
			mLogController.sendPlayLog(mLogPlayId);
            LogUtil.d(TAG, "mMusicId 3: " + mMusicId + "----mPlayerState:"
                    + mPlayerState);
		}
	};

	private OnPreparedListener mMediaPreparedListener = new OnPreparedListener() {
		@Override
		public void onPrepared() {
			if (mPreparedListener != null) {
				mPreparedListener.onPrepared();
			}

			if (mPlayListListener != null) {
				mPlayListListener.onPlayerPrepared();
			}

		}
	};

	/**
	 * Passes the error code to the playlist listener and sets state 5; it returns true to the
	 * player.
	 */
	private OnErrorListener mMediaErrorListener = new OnErrorListener() {
        @Override
        public boolean onError(int what){
            if (mPlayListListener != null) {
          mPlayListListener.onPlayError(what);
      }
      mPlayerState = 5;
      return true;
        }
	};

	private OnSeekCompleteListener mMediaSeekCompleteListener = new OnSeekCompleteListener() {
		@Override
		public void onSeekComplete() {
			if (mSeekCompleteListener != null) {
				mSeekCompleteListener.onSeekComplete();
			}
		}
	};

	private OnBufferingUpdateListener mMediaBufferUpdateListener = new OnBufferingUpdateListener() {
         @Override
         public void onBufferingUpdate(int percent){
		if (mBufferingUpdateListener != null) {
			mBufferingUpdateListener.onBufferingUpdate(percent);
		}
         }

         @Override
		public void onBufferingEnd() {
			if (mBufferingUpdateListener != null) {
				mBufferingUpdateListener.onBufferingEnd();
			}
         }
	};

	private OnStartPlayListener mMediaStartPlayListener = new OnStartPlayListener() {
		@Override
		public void onStartPlay(Music song) {
			if (mStartPlayListener != null) {
				mStartPlayListener.onStartPlay(song);
			}
		}
	};

	private OnShowLinkListener mMediaShowLinkListener = new OnShowLinkListener() {
		@Override
		public void onIsShowLink(boolean isLinked, String msg) {
			if (mShowLinkListener != null) {
				mShowLinkListener.onIsShowLink(isLinked, msg);
			}
		}

		@Override
		public void onGetShowLink(String url, String showtitle) {
			if (mShowLinkListener != null) {
				mShowLinkListener.onGetShowLink(url, showtitle);
			}
		}
	};


	private OnPlayStateChangedListener mMediaPlayStateChangedListener = new OnPlayStateChangedListener(){
        @Override
        public void onPlayStateChanged(){
			if (mPlayListListener != null) {
				mPlayListListener.onPlayStatusChanged();
			}
        }
    };
	/**
	 * The client listener is called first, and the state then becomes 6.
	 */
	private OnBlockListener mMediaOnBlockListener = new OnBlockListener() {
		@Override
		public void onBlocked() {
			if (mOnBlockListener != null) {
				mOnBlockListener.onBlocked();
			}
			mPlayerState = 6;
		}
	};

    /**
     * When the song changes, this caches it for the getMusic getters and opens a new log entry.
     * The total time stored is whatever duration() returns at that moment.
     */
    private OnPlayInfoChangedListener mMediaPlayInfoChangedListener =  new OnPlayInfoChangedListener() {
        @Override
        public void onPlayInfoChanged(Music song){
            mCurrentMusic = song;
			if (mPlayListListener != null) {
				mPlayListListener.onPlayInfoChanged();
			}
			mLogPlayId = mLogController.beginPlayAction(song);
			mLogController.addTotalTime(mLogPlayId, duration());
			mLogController.beginPlay(mLogPlayId);
        }
    };

    private Music mCurrentMusic;

    
	public StreamPlayer(Context context) {
		this(context, AudioManager.STREAM_MUSIC);
	}

	/**
	 * audioStreamType is taken but not used here. The player is given mHandler's Looper, and every
	 * wrapper listener is attached before the network receiver is registered on the kept context.
	 */
	public StreamPlayer(Context context, int audioStreamType) {
		super();
		mContext = context;
		mLogController = StreamPlayerLog.createInstance(mContext);
        mCurrentList = new ArrayList<Music>();
		mMediaPlayer = new OnlinePlayer(context, mHandler.getLooper());
		mMediaPlayer.setOnPreparedListener(mMediaPreparedListener);
		mMediaPlayer.setOnCompletionListener(mMediaCompletionListner);
		mMediaPlayer.setOnSeekCompleteListener(mMediaSeekCompleteListener);
		mMediaPlayer.setOnErrorListener(mMediaErrorListener);
		mMediaPlayer.setOnBufferingUpdateListener(mMediaBufferUpdateListener);
		mMediaPlayer.setOnSeekCompleteListener(mMediaSeekCompleteListener);
		mMediaPlayer.setOnStartPlayListener(mMediaStartPlayListener);
		mMediaPlayer.setOnPlayStateChangedListener(mMediaPlayStateChangedListener);
		mMediaPlayer.setOnBlockListener(mMediaOnBlockListener);
		mMediaPlayer.setOnShowLinkListener(mMediaShowLinkListener);
		mMediaPlayer.setPlayInfoChangedListener(mMediaPlayInfoChangedListener);
		registerNetworkListener();
	}

	private void registerNetworkListener() {
		IntentFilter intentFilter = new IntentFilter();
		// This is the action string of the platform's connectivity-change broadcast.
		intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		mContext.registerReceiver(mNetworkListener, intentFilter);
	}

	/**
	 * Passes the bitrate string "2000"; because it is numeric and at least HD_BITRATE, prepare
	 * also sets mIsHD.
	 */
	public void prepareLossloessExp(long musicId) {
		if (!Music.isValidId(musicId)) {
			throw new IllegalArgumentException("the invalid song id");
		}
		prepare(musicId, "2000");
	}
	
	public void prepareLossless(long musicId){
		if (!Music.isValidId(musicId)) {
			throw new IllegalArgumentException("the invalid song id");
		}
		prepare(musicId, "flac");
	}

	/**
	 * Songs started by id or by Music object go through here with bitrate "128", which stays below
	 * HD_BITRATE.
	 */
	private void prepare(long musicId) {
		if (!Music.isValidId(musicId)) {
			throw new IllegalArgumentException("the invalid song id");
		}
		prepare(musicId, "128");
	}
	
	public void prepare(Music music) {
		// Long.parseLong throws NumberFormatException if mId is not a decimal number, before the
		// id check runs.
		long musicId = Long.parseLong(music.mId);
		if (!Music.isValidId(musicId)) {
			throw new IllegalArgumentException("the invalid song id");
		}
		prepare(musicId);
	}

	/**
	 * Closes any open log entry and clears the pause timing and state. It then stores the new id
	 * and bitrate, resets the player, sets the source and queues a start, so the state reads 1
	 * when this returns.
	 */
	public void prepare(long musicId, String bitrate) {
		LogUtil.d(TAG, "play music id = " + musicId + " bitrate = " + bitrate);
		if (!Music.isValidId(musicId) || TextUtil.isEmpty(bitrate)) {
			throw new IllegalArgumentException(
					"the song id or the bitrate is invalid");
		}
		// "flac" is skipped because Integer.valueOf would throw on it. For example, "320" gives
		// 320 >= 192, so mIsHD becomes true, while "128" leaves mIsHD as it was.
		if (!bitrate.equals("flac")) {
			if (Integer.valueOf(bitrate) >= HD_BITRATE) {
				mIsHD = true;
			}
		}
		if (mLogPlayId != -1) {
			mLogController.endPlayAction(mLogPlayId);
			mLogController.sendPlayLog(mLogPlayId);
		}
		mLogIsPause = false;
		mLogPauseTime = -1;
		// resetState sets mMusicId to 0, so it must run before the new id is assigned.
		resetState();
		mMusicId = musicId;
		mBitrate = bitrate;

		LogUtil.d(TAG, "mMusicId 1: " + mMusicId);

		mMediaPlayer.reset();
		mMediaPlayer.setDataSource(String.valueOf(mMusicId), mBitrate);
		start();

	}

	/**
	 * Releases the player and resets state. It clears the singleton only when this object is that
	 * singleton, so the next getInstance builds a fresh one.
	 */
	public void release() {
		LogUtil.d(TAG, "release");

		mMediaPlayer.release();
		resetState();
		if (mInstance == this) {
			mInstance = null;
		}

		// Setting the receiver to null after unregistering stops a second release() from
		// unregistering it again.
		if (mNetworkListener != null ) {
			mContext.unregisterReceiver(mNetworkListener);
			mNetworkListener = null;
		}
	}

	/**
	 * An IllegalStateException from the player is printed and ignored, so the state fields are
	 * reset in any case.
	 */
	public void reset() {
		LogUtil.d(TAG, "reset()");
		if (mMediaPlayer != null) {
			try {
				mMediaPlayer.reset();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}
		resetState();
	}
	private void resetState() {
		LogUtil.d(TAG, "resetState=== ");
		mCurrentPosition = 0;
		mMusicId = 0;
		mIsFileExist = false;
		mPlayerState = 0;
		LogUtil.d(TAG, "mMusicId 2: " + mMusicId);
	}

	public boolean isPrepared() {
		if (mMediaPlayer != null) {
			return mMediaPlayer.isPrepared();
		}
		return false;
	}
	
	public boolean isMusicCacheExit() {
		return mIsFileExist;
	}

	public boolean isPlaying() {
		if(mMediaPlayer != null) {
		   return mMediaPlayer.isPlaying();
		}
		return false;
	}

	public void setVolume(float leftVol, float rightVol) {
		try {
			mMediaPlayer.setVolume(leftVol, rightVol);
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	/**
	 * If the player throws, this returns the cached value from the last successful position() or
	 * seek().
	 */
	public int position() {
		try {
			mCurrentPosition = mMediaPlayer.getCurrentPosition();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
		return mCurrentPosition;
	}

	/**
	 * The pause time is recorded only if mMediaPlayer.pause() does not throw.
	 */
	private void pauseImp() {
		try {
			mMediaPlayer.pause();
			mLogIsPause = true;
			mLogPauseTime = System.currentTimeMillis();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}

	}
        
	/**
	 * The state becomes 2 straight away. Removing any queued MSG_PLAY first stops an earlier
	 * start() from resuming after this pause.
	 */
	public void pause() {
		LogUtil.d(TAG, "pause ");
        mPlayerState = 2;
		mHandler.removeMessages(MSG_PLAY);
		mHandler.sendEmptyMessage(MSG_PAUSE);
	}

	private void startImp() {
		try {
			mMediaPlayer.start();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	/**
	 * If pauseImp has run since the last start, the paused span goes into the log entry first. For
	 * example, a pause at 10000 ms and a start at 13500 ms add 3500.
	 */
	public void start() {
		if (mLogIsPause && mLogPauseTime > 0) {
			mLogController.addPauseTime(mLogPlayId,System.currentTimeMillis()
                    - mLogPauseTime);
			mLogIsPause = false;
			mLogPauseTime = -1;
		}
		// Removing a pending MSG_PLAY means repeated calls queue only one start.
		mHandler.removeMessages(MSG_PLAY);
		mHandler.sendEmptyMessage(MSG_PLAY);
		mPlayerState = 1;
		LogUtil.d(TAG, "++++start,mPlayLogId;" + mLogPlayId);
	}

    /**
     * resetState runs even when stop throws, so after this message the state reads 0, not 3.
     */
    private void stopImp() {
        try {
            mMediaPlayer.stop();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        resetState();
	}
	/**
	 * The log entry is closed here at once, while the player stop itself waits in the handler
	 * queue.
	 */
	public void stop() {
		LogUtil.d(TAG, "stop");
        mPlayerState = 3;
        mHandler.sendEmptyMessage(MSG_STOP_PLAY);
		mLogController.endPlayAction(mLogPlayId);
		mLogController.sendPlayLog(mLogPlayId);
	}

	/**
	 * The state becomes 1 unless the player is paused (state 2). mCurrentPosition is updated only
	 * when seekTo does not throw, but the requested position is returned either way.
	 */
	public int seek(int destPosition) {
		LogUtil.d(TAG, " seek position = " + destPosition);

		try {
			if (mPlayerState != 2)
				mPlayerState = 1;
			mMediaPlayer.seekTo(destPosition);
			mCurrentPosition = destPosition;
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
		return destPosition;
	}

	public int duration() {
		if (mMediaPlayer != null) {
			return mMediaPlayer.getDuration();
		}
		return 0;
	}

	public int getPlayerState() {
		return mPlayerState;
	}

	public void setSessionId(int sessionId) {
		if(mMediaPlayer == null){
			LogUtil.d(TAG,"the mMediaPlayer is null ,can't set sessionid");
			return;
		}
		this.mMediaPlayer.setAudioSessionId(sessionId);
	}

	/**
	 * Returns 0 on platform versions below Gingerbread or if the player throws.
	 */
	public int getSessionId() {
		int sessionId = 0;
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
				sessionId = mMediaPlayer.getAudioSessionId();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
		return sessionId;
	}

	public void setOnStartPlayListener(OnStartPlayListener listener) {
		mStartPlayListener = listener;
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
	
	public void setOnBlockListener(OnBlockListener listener){
		mOnBlockListener = listener;
	}
	

	public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
		mSeekCompleteListener = listener;
	}

	public void setOnShowLinkListener(OnShowLinkListener listener) {
		mShowLinkListener = listener;
	}

	public void setPlaylistListener(PlayinglistManager.OnPlayListListener listener) {
		mPlayListListener = listener;
	}


	public static interface OnStartPlayListener {
		public void onStartPlay(Music song);
	}
	
	public static interface OnPreparedListener {
		public void onPrepared();
	}

	public static interface OnCompletionListener {
		public void onCompletion();
	}

	public static interface OnBlockListener {
		public void onBlocked();
	}

	public static interface OnBufferingUpdateListener {
		public void onBufferingUpdate(int percent);
		public void onBufferingEnd();
	}

	public static interface OnSeekCompleteListener {
		public void onSeekComplete();
	}

	public static interface OnErrorListener {
		public boolean onError(int what);
	}

	public static interface OnShowLinkListener {
		public void onIsShowLink(boolean isLinked, String linkUrl);

		public void onGetShowLink(String imgUrl, String jumpUrl);
	}

	public static interface OnPlayStateChangedListener {
		public void onPlayStateChanged();
	}

	public static interface OnPlayInfoChangedListener {
		public void onPlayInfoChanged(Music song);		
	}
	
	public void setAutoResumeDownload(int type) {
		isResumeDownloadType = type;
	}

	public String getShowLink() {
		if (mMediaPlayer != null)
			return mMediaPlayer.getShowLink();
		return null;
	}

	public boolean isThirdLink() {
		if (mMediaPlayer != null)
			return mMediaPlayer.isThirdLink();
		return false;
	}

	/**
	 * Reads the id from the player, not mMusicId. It returns 0 when there is no player, or when
	 * the id is null or not a number.
	 */
	public long getMusicId() {
		try {
			if (mMediaPlayer == null)
				return 0;
			return Long.parseLong(mMediaPlayer.getMusicId());
		} catch (Exception e) {
			return 0;
		}
	}

	public int getLoadingProgress() {
		if (mMediaPlayer != null)
			return mMediaPlayer.getLoadingProgress();
		return 0;
	}


	/**
	 * A null or empty list is ignored and the listener is not told. Otherwise the songs are added
	 * at the end and the current index is kept.
	 */
	public void addPlayList(List<Music> list) {
		synchronized (mCurrentList) {
			if (list != null && !list.isEmpty()) {
				LogUtil.d(TAG, "addPlaylist..." + list.size());
				mCurrentList.addAll(list);
				if (mPlayListListener != null) {
					mPlayListListener.onPlayListChanged();
				}
			}
		}
	}

	/**
	 * A null or empty list leaves the old playlist as it was. Otherwise the list is replaced, the
	 * index goes back to 0, the first song becomes the current one and the player's ad policy is
	 * reset.
	 */
	public void setPlayList(List<Music> list) {
		synchronized (mCurrentList) {
			if (list != null && !list.isEmpty()) {
				LogUtil.d(TAG, "setPlayList..." + list.size());
				mCurrentList.clear();
				mCurrentList.addAll(list);
				mCurrentIndex = 0;
                mCurrentMusic = mCurrentList.get(mCurrentIndex);
				if (mPlayListListener != null) {
					mPlayListListener.onPlayListChanged();
				}
                resetAdPolicy();
			}
		}
	}

   public String getMusicTitle(){
	   if(mCurrentMusic != null) return mCurrentMusic.mTitle;
	   return null;
   }

    public String getMusicArtist(){
	   	if(mCurrentMusic != null) return mCurrentMusic.mArtist;
	   	return null;
    }

    public String getMusicAlbum(){
	   if(mCurrentMusic != null) return mCurrentMusic.mAlbumTitle;
	   return null;
    }

	/**
	 * indexOf matches with Music.equals; a song that is not in the list does nothing.
	 */
	public void play(Music music) {
		int index = mCurrentList.indexOf(music);
		if (index >= 0 && index < mCurrentList.size()) {
			mCurrentIndex = index;
			playCurrent();
		}
	}

	public void play(long musicId) {
		prepare(musicId);
	}

    /**
     * If the index is out of range, nothing plays and the index stays as it is.
     */
    public void playCurrent(){
		LogUtil.d(TAG, "playCurrent..." + mCurrentIndex);
		if(mMediaPlayer != null && mCurrentList != null &&
                mCurrentList.size() > mCurrentIndex && mCurrentIndex >= 0) {
            mCurrentMusic = mCurrentList.get(mCurrentIndex);
            mMediaPlayer.reset();
            prepare(mCurrentMusic);
        }
    }

    /**
     * Runs on mHandler, so the index moves only when the message is handled; playCurrent does the
     * bounds check.
     */
    public void playNextImp() {
		mCurrentIndex++;
        playCurrent();
    }

    public void playPreviousImp() {
        mCurrentIndex--;
        playCurrent();
	}

    /**
     * Queues a step only when a next song exists. With 5 songs, index 3 queues one and index 4
     * returns false. Removing a pending message folds rapid calls into one step.
     */
    public boolean playNext() {
        if (mCurrentIndex < mCurrentList.size() - 1) {
			mHandler.removeMessages(MSG_PLAY_NEXT);
			mHandler.sendEmptyMessage(MSG_PLAY_NEXT);
            return true;
        }
        return false;
	}

    public boolean playPrevious() {
        if (mCurrentIndex > 0) {
			mHandler.removeMessages(MSG_PLAY_PREVIOUS);
			mHandler.sendEmptyMessage(MSG_PLAY_PREVIOUS);
            return true;
        }
        return false;
    }

	/**
	 * True when the index is within the last three songs. With 10 songs, index 7 gives 7 >= 7, so
	 * true; an empty list gives 0 >= -3, also true.
	 */
	public boolean shouldLoadMore() {
		if (mCurrentIndex >= mCurrentList.size() - 3) {
			return true;
		}

		return false;
	}

    public void resetAdPolicy(){
        if (mMediaPlayer!=null){
            mMediaPlayer.resetAdPolicy();
        }
    }

    public boolean isAdPlaying(){
        if(mMediaPlayer!=null)
            return mMediaPlayer.isAdPlaying();
        else return false;
    }

	/**
	 * Reads the same public field that playNextImp and playPreviousImp change on the handler
	 * thread.
	 */
	public int getmCurrentIndex() {
		return mCurrentIndex;
	}

	public void setmCurrentIndex(int index) {
		mCurrentIndex = index;
	}
        
	
}
