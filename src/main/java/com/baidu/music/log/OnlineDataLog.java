/*
 * Builds and dispatches statistics URLs for app events: install, start, search, favourites,
 * behaviour, lyric downloads and ad events. Most senders join LogHelper's common, behaviour or ad
 * URL with &-separated key=value fragments. Each then sends the URL when the network is connected,
 * or otherwise queues it in the database through writeUrltoDb under an action type for later
 * delivery. Lyric downloads are tracked one at a time in mCurLyricAction, and up to ten finished
 * URLs are cached until sendLyricLog. One shared instance comes from createInstance.
 */
package com.baidu.music.log;

import android.content.Context;
import android.net.Uri;

import com.baidu.music.model.Music;
import com.baidu.music.util.LogUtil;
import com.baidu.music.util.NetworkUtil;
import com.baidu.utils.TextUtil;

import java.util.HashMap;

/**
 * 在线数据统计。
 * 
 */
public class OnlineDataLog {
	private static final String TAG = "OnlineDataLog";
	private static final String KEY = "baiduting";

	private static LogHelper log;
	static Context mContext;
	boolean mIsBuildingCache;

	private static OnlineDataLog mLogController;

	public static final String TAG_SEARCH_RESULT = "hasresult"; // 表示有无结果

	private OnlineDataLog(Context context) {
		mContext = context;
		log = LogHelper.createInstance(mContext);
	}

	/**
	 * Only the first caller's context is kept, and every call returns the same instance.
	 */
	public static synchronized OnlineDataLog createInstance(Context context) {
		if (mLogController == null) {
			mLogController = new OnlineDataLog(context);
		}

		return mLogController;
	}

	/**
	 * 发送首次激活日志。有网络时直接发送，否则写入数据库
	 */
	public void sendFirstLaunch() {

		// 首次启动日志，仅在第一次启动时发送
		if (!log.isFirstLauch()) {
			return;
		}

		// The leading & separates the action from the common parameters.
		String action = "&action=install";

		StringBuilder sbUrl = new StringBuilder();
		sbUrl.append(log.getCommonUrl());
		sbUrl.append(action);

		String url = sbUrl.toString();

		if (NetworkUtil.isNetworkConnected(mContext)) {
			log.sendLog(url, "install");
		} else {
			// Queued under the install type so it can still be delivered after this run.
			log.writeUrltoDb(LogHelper.ACTION_INSTALL_TYPE, url);
		}

		// The start log that follows reports fl=1 and then sets the first-launch marker, so this
		// log is sent only once.
	}

	/**
	 * 发送播放器启动信息
	 */
	public void sendStartLog() {
		String action = "&action=start";

		StringBuilder sbUrl = new StringBuilder();
		sbUrl.append(log.getCommonUrl());
		// Adds the start fields, including the first-launch flag, ahead of the action parameter.
		sbUrl.append(getStartParams()); // 附加参数
		sbUrl.append(action);

		String url = sbUrl.toString();

		// Unlike the other senders, this log goes to sendLog without a network check and is never
		// queued in the database.
		log.sendLog(url, "start");

		// The logs queued in the database while offline go out with the start, if online.
		if (NetworkUtil.isNetworkConnected(mContext)) {
			log.sendStartLog(mContext);
		}
	}

	/**
	 * Sends the search keyword as skey with the search action, or queues it when offline.
	 */
	public void sendSearchActionLog(String skey) {

		StringBuilder sbUrl = new StringBuilder();
		sbUrl.append(log.getCommonUrl());
		sbUrl.append("&");

		// Encoded, so a keyword holding "&", "#" or "%" stays one value and the URL stays valid.
		sbUrl.append(LogHelper.getKeyAndValue(SearchAction.TAG_SEARCH, Uri.encode(skey)));
		sbUrl.append("&");

		sbUrl.append(log.getAction(LogHelper.ACTION_SEARCH_TYPE));

		String url = sbUrl.toString();

		// 有网络时直接发送，否则写入数据库
		if (NetworkUtil.isNetworkConnected(mContext)) {
			log.sendLog(url, "search");
		} else {
			log.writeUrltoDb(LogHelper.ACTION_SEARCH_TYPE, url);
		}
	}
	
	/**
	 * Reports an artist added to favourites as singid; the value is appended as given, without the
	 * encoding the search keyword gets.
	 */
	public void sendFavoriteActionLog(String artistid) {

		StringBuilder sbUrl = new StringBuilder();
		sbUrl.append(log.getCommonUrl());
		sbUrl.append("&");

		sbUrl.append(LogHelper.getKeyAndValue(FavoriteAction.TAG_SINGID, artistid));
		sbUrl.append("&");

		sbUrl.append(log.getAction(LogHelper.ACTION_ADD_FAV_TYPE));

		String url = sbUrl.toString();

		// 有网络时直接发送，否则写入数据库
		if (NetworkUtil.isNetworkConnected(mContext)) {
			log.sendLog(url, "af");
		} else {
			log.writeUrltoDb(LogHelper.ACTION_ADD_FAV_TYPE, url);
		}
	}
	
	/**
	 * Starts from the behaviour URL instead of the common URL and adds only the action.
	 */
	public void sendBehaviourLog() {

		StringBuilder sbUrl = new StringBuilder();
		sbUrl.append(log.getBehaviourUrl());
		sbUrl.append("&");

		sbUrl.append(log.getAction(LogHelper.ACTION_BEHAVIOUR_TYPE));
		String url = sbUrl.toString();

		// 有网络时直接发送，否则写入数据库
		if (NetworkUtil.isNetworkConnected(mContext)) {
			log.sendLog(url, "behaviour");
		} else {
			log.writeUrltoDb(LogHelper.ACTION_BEHAVIOUR_TYPE, url);
		}
	}
	
	/**
	 * Same shape as the favourite log, but with the cancel-favourite action.
	 */
	public void sendUnfavoriteActionLog(String artistid) {

		StringBuilder sbUrl = new StringBuilder();
		sbUrl.append(log.getCommonUrl());
		sbUrl.append("&");

		sbUrl.append(LogHelper.getKeyAndValue(FavoriteAction.TAG_SINGID, artistid));
		sbUrl.append("&");

		sbUrl.append(log.getAction(LogHelper.ACTION_CANCEL_FAV_TYPE));

		String url = sbUrl.toString();

		// 有网络时直接发送，否则写入数据库
		if (NetworkUtil.isNetworkConnected(mContext)) {
			log.sendLog(url, "cf");
		} else {
			log.writeUrltoDb(LogHelper.ACTION_CANCEL_FAV_TYPE, url);
		}
	}

	/**
	 * 启动日志的附加参数
	 * 
	 * @return 以&分隔的附加参数
	 */
	private String getStartParams() {

		// Starts with & so it can follow the common URL, and ends without a trailing separator.
		StringBuilder sbAction = new StringBuilder();
		sbAction.append("&");
		// [行为]
		sbAction.append(log.getAction(LogHelper.ACTION_START_TYPE));
		sbAction.append("&");

		//[系统版本]
		sbAction.append(log.getSystemVersion());
		sbAction.append("&");
		
		//[运营商]
		sbAction.append(log.getCarrior());
		sbAction.append("&");
		
		//[网络状态]
		sbAction.append(log.getNetworkState());
		sbAction.append("&");
		
		//[渠道]
		sbAction.append(log.getMarketChannel());
		sbAction.append("&");

		//[首次启动]
		sbAction.append(log.getFirstLauncher());
		
		return sbAction.toString();
	}

	// 缓存的歌词日志达到10条后就不再统计
	private static final int CACHE_LYRIC_NUM = 10;
	/**
	 * Only one lyric download is tracked at a time; beginLyricAction overwrites it.
	 */
	private LyricAction mCurLyricAction = null;
	/**
	 * Created lazily in endLyricAction, which is why sendLyricLog checks it for null.
	 */
	private HashMap<Long, String> mLyricActionUrls;

	/** 一次歌词下载行为 */
	static class LyricAction {
		private static final int LYRIC_STATE_NULL = 0;
		private static final int LYRIC_STATE_CONNECT = 1;
		private static final int LYRIC_STATE_DL = 2;
		private static final int LYRIC_STATE_DL_DONE = 3;

		/**
		 * A static counter shared by all instances, so ids run 1, 2, 3 and never equal the -1
		 * returned for a null song.
		 */
		private static long mLyricIdx = 0;
		public LyricAction() {
			mLyricIdx++;
			mLyricId = mLyricIdx;
			mLyricState = LYRIC_STATE_NULL;
		}

		public void beginConnect() {
			long now = System.currentTimeMillis();
			mLyricState = LYRIC_STATE_CONNECT;
			mLyricBeginTime = now;
			mLyricConnectBegin = now;
		}

		/**
		 * Example: a connect from 5,000 ms to 8,900 ms records 3 s and moves the begin time to
		 * 8,900. A failed connect zeroes the begin time.
		 */
		public void endConnect(boolean success) {
			long now = System.currentTimeMillis();
			if (success) {
				mLyricState = LYRIC_STATE_DL;
				if (mLyricConnectBegin > 0) {
					if (now > mLyricConnectBegin) {
						mLyricConnectDuration = (now - mLyricConnectBegin) / 1000;
						mLyricBeginTime = now;
					} else {
						mLyricState = LYRIC_STATE_NULL;
					}
				} else {
					mLyricState = LYRIC_STATE_NULL;
					mLyricBeginTime = 0;
				}
			} else { // 连接失败
				mLyricState = LYRIC_STATE_NULL;
				mLyricBeginTime = 0;
			}
		}

		/**
		 * Stores the success flag in every state, and marks the download done only from the DL
		 * state.
		 */
		public void endLyricAction(boolean success) {
			mLyricSuccess = success;
			if (mLyricState == LYRIC_STATE_DL) {
				LogUtil.d(TAG, "+++endLyricAction,LYRIC_STATE_DL");
				if (success) {
					mLyricState = LYRIC_STATE_DL_DONE;
				}
			} else if (mLyricState == LYRIC_STATE_CONNECT) {
				LogUtil.d(TAG, "+++endLyricAction,LYRIC_STATE_CONNECT");
			} else {
				LogUtil.d(TAG, "+++endLyricAction,Lyric_STATE_NULL");
			}
		}

		private long mLyricId;

		public int mLyricState = LYRIC_STATE_NULL;
		public boolean mLyricSuccess = true;
		public long mLyricBeginTime = -1; // 毫秒
		public long mLyricConnectBegin = 0; // 毫秒
		public long mLyricConnectDuration = 0; // 秒
		public long mLyricSongUid = 0;
		public String mLyricSongVersion;
		public String mLyricSinger = "";
		public String mLyricTrackTitle = "";
		public String mLyricAlbum = "";
		public String mLyricFrom = "";
		public String mLyricFrom2 = "";
	}

	/**
	 * 开始一个歌词下载行为。
	 * The new action replaces the current one. The connect and end calls take the id returned
	 * here; a null song gives -1.
	 */
	public long beginLyricAction(Music song) {
		if (song == null) {
			return -1;
		}
		LyricAction action = new LyricAction();
		// An empty id gives uid 0; a non-numeric id makes Long.parseLong throw.
		action.mLyricSongUid = TextUtil.isEmpty(song.mId) ? 0 : Long.parseLong(song.mId);
		action.mLyricSinger = song.mArtist;
		action.mLyricTrackTitle = song.mTitle;
		action.mLyricAlbum = song.mAlbumTitle;
		mCurLyricAction = action;
		return action.mLyricId;
	}

	/** 结束歌词日志提交 */
	public void endLyricAction(long downloadId, boolean success) {
		// Ids from an earlier, replaced action are ignored.
		if (mCurLyricAction == null || downloadId != mCurLyricAction.mLyricId) {
			return;
		}

		mCurLyricAction.endLyricAction(success);

		if (mLyricActionUrls == null) {
			mLyricActionUrls = new HashMap<Long, String>();
		}
		int urlNum = mLyricActionUrls.size();
		// At the cap, the current action is kept and nothing is cached.
		if (urlNum >= CACHE_LYRIC_NUM) { // 大于10个後暂不再缓存日志信息
			return;
		}

		String log_params = getLyricParams(mCurLyricAction);
		if (TextUtil.isEmpty(log_params)) {
			return;
		}
		StringBuilder sbUrl = new StringBuilder();
		sbUrl.append(log.getCommonUrl());
		sbUrl.append(log_params);
		mLyricActionUrls.put(downloadId, sbUrl.toString());

		// Cleared only after its URL is cached.
		mCurLyricAction = null;
	}
	
	/**
	 * Unlike the download fragment, this one has no duration, lossless, vendor or SDK fields, and
	 * ends with the begin time.
	 */
	private String getLyricParams(LyricAction action) {
		if(action == null) {
			return "";
		}
		
		StringBuilder sb = new StringBuilder();
		sb.append("&");
		
		// [行为]
		sb.append(log.getAction(LogHelper.ACTION_LYRIC_TYPE));
		sb.append("&");
		
		// [歌曲id]
		sb.append(log.getSongUid(Long.toString(action.mLyricSongUid)));
		sb.append("&");
		
		// [版本标识]
		sb.append(log.getSongVersion(action.mLyricSongVersion));
		sb.append("&");
		
		// [歌手名称]
		sb.append(log.getSinger(action.mLyricSinger));
		sb.append("&");

		// [歌曲名称]
		sb.append(log.getTrackTitle(action.mLyricTrackTitle));
		sb.append("&");
		
		// [专辑]
		sb.append(log.getAlbum(action.mLyricAlbum));
		sb.append("&");
		
		// [是否成功]
		sb.append(log.getSuccess(action.mLyricSuccess));
		sb.append("&");
		
		// [连接时长]
		sb.append(log.getConnectTime(action.mLyricConnectDuration));
		sb.append("&");
		
		// [入口]
		sb.append(log.getFrom(action.mLyricFrom));
		sb.append("&");

		// [入口2]
		sb.append(log.getFrom2(action.mLyricFrom2));
		sb.append("&");
		
		// [发起请求的时间]
		sb.append(log.getBeginTime(action.mLyricBeginTime));
		
		return sb.toString();
	}

	/**
	 * 标记一个歌词下载开始连接。
	 * 
	 * @param downloadId
	 */
	public void beginLyricConnect(long downloadId) {
		// Acts only on the action currently tracked.
		if (mCurLyricAction == null || downloadId != mCurLyricAction.mLyricId) {
			return;
		}

		mCurLyricAction.beginConnect();
	}

	/**
	 * 标记一个歌词下载连接完成
	 * 
	 * @param downloadId
	 */
	public void endLyricConnect(long downloadId, boolean success) {
		// A failed connect returns the action to the NULL state.
		if (mCurLyricAction == null || downloadId != mCurLyricAction.mLyricId) {
			return;
		}

		mCurLyricAction.endConnect(success);
	}

	/**
	 * 在歌词下载完成时，发送歌词日志。
	 * The cached URL is removed before sending, so it goes out once.
	 * 
	 * @param downloadId
	 */
	public void sendLyricLog(long downloadId) {
		String url = mLyricActionUrls == null ? null : mLyricActionUrls.get(downloadId);
		if (TextUtil.isEmpty(url)) {
			return;
		}

		mLyricActionUrls.remove(downloadId);
		log.sendLog(url, "lrc");
	}
	
	/** 搜索行为 */
	
	static class SearchAction {
		public static final String TAG_SEARCH = "skey"; // 搜索歌曲
	}
	
	static class FavoriteAction {
		public static final String TAG_SINGID = "singid";
	}
	
	/**
	 * 发送广告获取策略请求
	 */
	public void sendAdTactics() {
		String action = "&type=loadtactic";
		
		StringBuilder sbUrl = new StringBuilder();
		sbUrl.append(log.getAdCommonUrl());
		
		// s2l
		sbUrl.append("&");
		sbUrl.append(log.getAdS2L());
		
		// 网络
		sbUrl.append("&");
		sbUrl.append(log.getAdNet());
		
		// [行为] type=loadtactic
		sbUrl.append(action);

		String url = sbUrl.toString();
		LogUtil.i(TAG, "sendAdTactics:"+url);

		if (NetworkUtil.isNetworkConnected(mContext)) {
			log.sendLog(url, "loadtactic");
		} else {
			log.writeUrltoDb(LogHelper.ACTION_LOADTACTIC_TYPE, url);
		}
		
		// 发送后清空已记录的广告数据
		log.resetAdvDatas();
	}
	/**
	 * 发送广告素材获取请求
	 */
	public void sendAdMatieral() {
		// Reports an ad-material load with the same fields as the strategy request, and resets the
		// ad data afterwards too.
		String action = "&type=loadmatieral";
		
		StringBuilder sbUrl = new StringBuilder();
		//请求地址
		sbUrl.append(log.getAdCommonUrl());
		
		// s2l
		sbUrl.append("&");
		sbUrl.append(log.getAdS2L());
		
		// 网络
		sbUrl.append("&");
		sbUrl.append(log.getAdNet());

		// [行为] type=loadmatieral
		sbUrl.append(action);

		String url = sbUrl.toString();
		LogUtil.i(TAG, "sendAdMatieral:"+url);

		if (NetworkUtil.isNetworkConnected(mContext)) {
			log.sendLog(url, "loadmatieral");
		} else {
			log.writeUrltoDb(LogHelper.ACTION_LOADMATIERAL_TYPE, url);
		}
		// 发送后清空已记录的广告数据
		log.resetAdvDatas();
	}
	/**
	 * 广告开始播放时调用
	 * @param com_id
	 */
	public void sendAdPlayStart(String com_id) {
		// Unlike the strategy, material, end and picture logs, this one leaves the recorded ad
		// data in place.
		String action = "&type=playstart";
		
		StringBuilder sbUrl = new StringBuilder();
		sbUrl.append(log.getAdCommonUrl());
		
		// com_id
		sbUrl.append("&");
		sbUrl.append(LogHelper.getKeyAndValue("com_id", com_id));
		
		// [行为] type=playstart
		sbUrl.append(action);

		String url = sbUrl.toString();

		if (NetworkUtil.isNetworkConnected(mContext)) {
			log.sendLog(url, "playstart");
		} else {
			log.writeUrltoDb(LogHelper.ACTION_PLAYSTART_TYPE, url);
		}

		LogUtil.i(TAG, "sendAdPlayStart:"+url);
	}
	
	/**
	 * 广告播放到100ms时调用
	 * @param com_id
	 */
	public void sendAdPlay100ms(String com_id) {
		// Carries only the creative's com_id and keeps the ad data, like the play-start log.
		String action = "&type=play100ms";
		
		StringBuilder sbUrl = new StringBuilder();
		sbUrl.append(log.getAdCommonUrl());
		
		// com_id
		sbUrl.append("&");
		sbUrl.append(LogHelper.getKeyAndValue("com_id", com_id));
		
		// [行为] type=play100ms
		sbUrl.append(action);

		String url = sbUrl.toString();

		if (NetworkUtil.isNetworkConnected(mContext)) {
			log.sendLog(url, "play100ms");
		} else {
			log.writeUrltoDb(LogHelper.ACTION_PLAY100MS_TYPE, url);
		}

		LogUtil.i(TAG, "sendAdPlay100ms:"+url);
	}

	/**
	 * 广告播放完成时调用
	 * @param com_id
	 */
	public void sendAdPlayEnd(String com_id) {
		// Adds the buffering and l2p values recorded during playback before the reset clears them.
		String action = "&type=playend";
		
		StringBuilder sbUrl = new StringBuilder();
		sbUrl.append(log.getAdCommonUrl());
		
		// buffct
		sbUrl.append("&");
		sbUrl.append(log.getAdBuffct());
		
		// l2p
		sbUrl.append("&");
		sbUrl.append(log.getAdL2P());
		
		// com_id
		sbUrl.append("&");
		sbUrl.append(LogHelper.getKeyAndValue("com_id", com_id));
		
		// [行为] type=playend
		sbUrl.append(action);

		String url = sbUrl.toString();

		if (NetworkUtil.isNetworkConnected(mContext)) {
			log.sendLog(url,  "playend");
		} else {
			log.writeUrltoDb(LogHelper.ACTION_PLAYEND_TYPE, url);
		}

		// 发送后清空已记录的广告数据
		log.resetAdvDatas();
		LogUtil.i(TAG, "sendAdPlayEnd:"+url);
	}
	
	/**
	 * 显示广告图片时调用
	 * @param pic2load 加载的图片
	 * @param com_id
	 */
	public void sendAdPic(String pic2load, String com_id, String tactics_id) {
		// Reports a displayed ad picture with pic2load and com_id, then resets the ad data.
		String action = "&type=loadpic";
		
		StringBuilder sbUrl = new StringBuilder();
		sbUrl.append(log.getAdCommonUrl());
		// The caller's tactics id goes out when the common part carries none of its own.
		if (log.currentTacticsId == null) {
			sbUrl.append("&");
			sbUrl.append(LogHelper.getKeyAndValue(LogHelper.AD_TAG_TACTICS_ID, tactics_id));
		}

		sbUrl.append("&");
		sbUrl.append(LogHelper.getKeyAndValue("pic2load", pic2load));
		
		sbUrl.append("&");
		sbUrl.append(LogHelper.getKeyAndValue("com_id", com_id));
		
		// [行为] type=loadpic
		sbUrl.append(action);

		String url = sbUrl.toString();
		
		if (NetworkUtil.isNetworkConnected(mContext)) {
			log.sendLog(url, "loadpic");
		} else {
			log.writeUrltoDb(LogHelper.ACTION_LOADPIC_TYPE, url);
		}

		// 发送后清空已记录的广告数据
		log.resetAdvDatas();
		LogUtil.i(TAG, "sendAdPic:"+url);
	}

}
