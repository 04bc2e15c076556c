/*
 * Tracks playback statistics for one streamed song at a time and turns them into log request URLs.
 * beginPlayAction creates a record and returns its play id, which callers pass to the connect,
 * play, pause and total-time methods; calls with any other id are ignored. endPlayAction closes
 * the open play segment, builds a query string through the shared LogHelper and caches the URL by
 * play id, ten at most; sendPlayLog later sends and removes it.
 */
package com.baidu.music.log;

import android.content.Context;

import com.baidu.music.model.Music;
import com.baidu.music.util.LogUtil;
import com.baidu.utils.TextUtil;

import java.util.HashMap;

public class StreamPlayerLog {
	static Context mContext;
	private static StreamPlayerLog mLogController;
	static private LogHelper log;
	private static final String TAG = "StreamPlayerLog";
	private static final int CACHE_PLAY_NUM = 10;

	private StreamPlayerLog(Context context) {
		mContext = context;
		log = LogHelper.createInstance(mContext);
	}

	/**
	 * Later calls return the existing instance and ignore their context argument.
	 */
	public synchronized static StreamPlayerLog createInstance(Context context) {
		if (mLogController == null) {
			mLogController = new StreamPlayerLog(context);
		}
		return mLogController;
	}

	/**
	 * Replaced by each beginPlayAction and cleared once endPlayAction caches its URL.
	 */
	public PlayAction mCurPlayAction = null;
	/**
	 * Finished log URLs keyed by play id, created lazily in endPlayAction and drained by
	 * sendPlayLog.
	 */
	private HashMap<Long, String> mPlayActionUrls;

	static class PlayAction {
		/**
		 * Ids come from a shared counter starting at zero, so the first record gets id 1 and each
		 * later one a larger id.
		 */
		public PlayAction() {
			mPlayIdx++;
			mPlayId = mPlayIdx;
			mPlayState = PLAY_STATE_NULL;
		}

		public static final int PLAY_STATE_NULL = 0;
		public static final int PlAY_STATE_CONNECT = 1;
		public static final int PLAY_STATE_PLAY = 2;
		public int mPlayState = PLAY_STATE_NULL;
		private long mPlayId;
		private static long mPlayIdx = 0;
		public long mPlayBeginTime = -1;
		// The first beginPlay's time, which the log sends; endPlay clears only mPlayBeginTime.
		public long mPlayStartTime = -1;
		public boolean mIsConnectError;
		public long mPlayDuration = 0;
		public long mPlayConnectBeginTime = 0;
		public long mPlayConnectDuration = 0;
		public long mTotalTime = 0;
		public String mPlaySongUid;
		public String mPlaySongVersion;
		public String mPlaySinger = "";
		public String mPlaySingerId = "";
		public String mPlayTrackTitle = "";
		public String mPlayAlbum = "";
		public String mPlayFrom = "";
		public String mPlayFrom2 = "";
		public boolean mIsLossless;
		public long mPauseTime = 0;

		public void beginConnect() {
			mPlayState = PlAY_STATE_CONNECT;
			mPlayConnectBeginTime = System.currentTimeMillis();
		}

		public void endConnect(boolean result) {
			if (result) {
				mPlayState = PLAY_STATE_PLAY;
			}

			// Without a prior beginConnect there is no start time, so the state change above
			// stands but no duration or error flag is recorded.
			if (mPlayConnectBeginTime <= 0) {
				return;
			}
			long cur_time = System.currentTimeMillis();
			// Rounds to the nearest second: 1499 ms gives 1 and 1500 ms gives 2. A clock that has
			// not moved past the start resets the state instead, even on success.
			if (cur_time > mPlayConnectBeginTime) {
				// connect duration in seconds, rounded
				mPlayConnectDuration = (cur_time - mPlayConnectBeginTime + 500) / 1000;
			} else {
				mPlayState = PLAY_STATE_NULL;
			}
			mIsConnectError = !result;
		}

		public void beginPlay() {
			mPlayBeginTime = System.currentTimeMillis();
			if (mPlayStartTime <= 0) {
				mPlayStartTime = mPlayBeginTime;
			}
		}

		public void endPlay() {
			// Only a running segment is counted; the reset to 0 below makes a repeated endPlay a
			// no-op.
			if (mPlayBeginTime <= 0) {
				return;
			}
			long cur_time = System.currentTimeMillis();
			if (cur_time - mPlayBeginTime > 0) {
				// Truncated to whole seconds: 2999 ms adds 2, and a segment under a second adds
				// nothing.
				mPlayDuration += (cur_time - mPlayBeginTime) / 1000;
			}
			mPlayBeginTime = 0;
		}
	}

	public boolean isSavedCurrentPlayActionLog() {
		boolean save = false;
		// True when nothing is tracked or no segment is running, since begin time is -1 before the
		// first beginPlay and 0 after endPlay.
		if (mCurPlayAction == null || mCurPlayAction.mPlayBeginTime <= 0) {
			save = true;
		}
		return save;
	}

	/**
	 * Replaces any unfinished record without logging it and starts its connect timer at once; a
	 * null song yields -1.
	 */
	public long beginPlayAction(Music song) {
		if (song == null)
			return -1;
		PlayAction action = new PlayAction();
		action.mPlaySongUid = song.mId;
		action.mPlaySinger = song.mArtist;
		action.mPlaySingerId = song.mArtistId;
		action.mPlayAlbum = song.mAlbumTitle;
		action.mPlayTrackTitle = song.mTitle;
		mCurPlayAction = action;
		beginPlayConnect(mCurPlayAction.mPlayId);
		return action.mPlayId;
	}

	public void endPlayAction(long playId) {
		if (mCurPlayAction == null || playId != mCurPlayAction.mPlayId) {
			return;
		}

		if (mPlayActionUrls == null) {
			mPlayActionUrls = new HashMap<Long, String>();
		}

		// A full cache, or an id already cached, leaves the current record in place.
		if (mPlayActionUrls.size() >= CACHE_PLAY_NUM) {
			// too much play info, let's skip it
			return;
		}

		if (mPlayActionUrls.containsKey(playId)) {
			//already in 
			return;
		}

		// Closes a running play segment so its time counts in the duration.
		endPlay(playId);

		String params = getPlayParams(mCurPlayAction);

		if (TextUtil.isEmpty(params)) {
			return;
		}

		StringBuilder sb = new StringBuilder();
		// Each parameter begins with '&', so they attach directly after the common URL.
		sb.append(log.getCommonUrl());
		sb.append(params);

		mPlayActionUrls.put(playId, sb.toString());

		// Later calls with this id now match no record and do nothing.
		mCurPlayAction = null;
	}

	public void beginPlayConnect(long playId) {
		if (mCurPlayAction == null || playId != mCurPlayAction.mPlayId) {
			return;
		}
		mCurPlayAction.beginConnect();
	}

	public void endPlayConnect(long playId, boolean result) {
		if (mCurPlayAction == null || playId != mCurPlayAction.mPlayId) {
			return;
		}
		mCurPlayAction.endConnect(result);
	}

	public void beginPlay(long playId) {
		if (mCurPlayAction == null || playId != mCurPlayAction.mPlayId) {
			return;
		}
		mCurPlayAction.beginPlay();
	}

	public void endPlay(long playId) {
		if (mCurPlayAction == null || playId != mCurPlayAction.mPlayId) {
			return;
		}
		mCurPlayAction.endPlay();
	}

	/**
	 * Summed in milliseconds; getPlayParams converts to whole seconds before subtracting.
	 */
	public void addPauseTime(long playId, long pauseTime) {
		if (mCurPlayAction == null || playId != mCurPlayAction.mPlayId) {
			return;
		}
		if (pauseTime > 0) {
			LogUtil.d(TAG, "in pause time = " + pauseTime + " playId = " + playId);
			mCurPlayAction.mPauseTime += pauseTime;
		}
	}

	/**
	 * Overwrites rather than adds; zero or negative values keep the previous total.
	 */
	public void addTotalTime(long playId, long totalTime) {
		if (mCurPlayAction == null || playId != mCurPlayAction.mPlayId) {
			return;
		}
		if (totalTime > 0) {
			mCurPlayAction.mTotalTime = totalTime;
		}
	}

	/**
	 * Needs no current record, only a URL cached by endPlayAction for this id.
	 */
	public void sendPlayLog(long playId) {

		if (mPlayActionUrls == null || mPlayActionUrls.size() == 0) {
			return;
		}

		String url = mPlayActionUrls.get(playId);
		LogUtil.d(TAG, "++++sendPlayLog, playId " + playId + " url;" + url);
		if (TextUtil.isEmpty(url)) {
			return;
		}

		log.sendLog(url, "play");

		// Frees a slot under the ten-entry cap.
		mPlayActionUrls.remove(playId);

	}

	private String getPlayParams(PlayAction action) {
		if (action == null) {
			return "";
		}

		StringBuilder sb = new StringBuilder();

		sb.append("&");
		sb.append(log.getAction(LogHelper.ACTION_PLAY_TYPE));
		sb.append("&");
		sb.append(log.getSongUid(action.mPlaySongUid));
		sb.append("&");
		sb.append(log.getSongVersion(action.mPlaySongVersion));
		sb.append("&");
		sb.append(log.getSinger(action.mPlaySinger));
		sb.append("&");
		sb.append(log.getSingerId(action.mPlaySingerId));
		sb.append("&");
		sb.append(log.getTrackTitle(action.mPlayTrackTitle));
		sb.append("&");
		sb.append(log.getAlbum(action.mPlayAlbum));
		sb.append("&");
		sb.append(log.getSuccess(!action.mIsConnectError));
		sb.append("&");
		sb.append(log.getConnectTime(action.mPlayConnectDuration));
		sb.append("&");
		sb.append(log.getBeginTime(action.mPlayStartTime));
		sb.append("&");
		// Duration is in seconds, pause in milliseconds: 60 s played with 15500 ms paused logs 45.
		sb.append(log.getPlayTime(action.mPlayDuration - (action.mPauseTime / 1000)));
		sb.append("&");
		sb.append(log.getFrom(action.mPlayFrom));
		sb.append("&");
		sb.append(log.getFrom2(action.mPlayFrom2));
		sb.append("&");
		sb.append(log.getTotalTime(action.mTotalTime));
		sb.append("&");
		sb.append(log.isLossless(action.mIsLossless));
		sb.append("&");
		sb.append(log.getFactory());
		sb.append("&");
		sb.append(log.getSdkVersion());
		return sb.toString();
	}

	public static final String TAG_SONG_UID = "suid";
	public static final String TAG_SONG_VERSION = "svs";
	public static final String TAG_SINGER = "singer";
	public static final String TAG_TRACK_TITLE = "title";
	public static final String TAG_PLAYED_TIME = "pt";
	public static final long MAX_PLAY_TIME = 20 * 60 * 1000;
	public static final String TAG_TOTAL_TIME = "tt";
	public static final String TAG_SONG_IN_LIST = "list";

}
