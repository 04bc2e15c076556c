/*
 * Records each song download from start to finish and turns it into a statistics URL that is sent
 * later. beginDlAction stores the song's metadata in a DownloadAction keyed by song id.
 * beginDlConnect and endDlConnect then time the connection. endDlAction closes the record and
 * caches the finished URL, built from LogHelper's common URL plus getDlParams. sendDlLog sends
 * that URL and drops it. One shared instance comes from createInstance, and the context and
 * LogHelper are held in static fields.
 */
package com.baidu.music.log;

import android.content.Context;

import com.baidu.music.model.DownloadEntry;
import com.baidu.music.util.LogUtil;
import com.baidu.utils.TextUtil;

import java.util.HashMap;

/**
 * 下载统计。
 *
 */
public class DownloadLog  {	
    private static final String TAG = "DownloadLog";	
	/**
	 * Supplies the common URL prefix, the key=value fragment for each field, and the actual
	 * sending of a log.
	 */
	private static LogHelper log;
	static Context mContext;
	boolean mIsBuildingCache;

	/**
	 * Created on the first createInstance call and returned by every later call.
	 */
	private static DownloadLog mLogController;

	public static final String PARAM_SEP = "&";
	
	public static final String TAG_ALBUM = 		"album";				// 专辑

	public static final String TAG_SONG_FROM = "from";
	public static final String TAG_SONG_FROM2 = 	"from2";
	public static final String TAG_SONG_UID = 		"suid";
	public static final String TAG_SONG_VERSION = "svs";
	public static final String TAG_SINGER = 		"singer";
	public static final String TAG_TRACK_TITLE = 	"title";
	public static final String TAG_CONNECT_TIME = 	"ct";
	public static final long MAX_CONNECT_TIME = 	30 * 1000;	// 最大连接时间，毫秒
    public long mDownLoadConnectBegin = 0;// 毫秒
    public long mDownLoadConnectDuration = 0;// 秒
	public long mDownloadCostTime = 0L;	// 秒
	public static final String TAG_BEGIN_TIME = 	"st";

	private DownloadLog(Context context) {
		mContext = context;
		log = LogHelper.createInstance(mContext);
	}

	/**
	 * Only the first caller's context is kept; later arguments are ignored. Synchronization stops
	 * two concurrent first calls from each building an instance.
	 */
	public static synchronized DownloadLog createInstance(Context context) {
		if (mLogController == null) {
			mLogController = new DownloadLog(context);
		}
		
		return mLogController;
	}
	
	/**
	 * Moves from NULL to CONNECT (beginConnect), then to DL (successful endConnect), then to
	 * DL_DONE (successful endDlAction); any failure drops it back to NULL.
	 */
	static class DownloadAction {
		private static final int DL_STATE_NULL = 0;
		private static final int DL_STATE_CONNECT = 1;
		private static final int DL_STATE_DL = 2;
		private static final int DL_STATE_DL_DONE = 3;
		public DownloadAction() {
			mDlState = DL_STATE_NULL;
		}
	
		public void beginConnect() {
			long now = System.currentTimeMillis();
			mDlState = DL_STATE_CONNECT;
			mDlBeginTime = now;
			mDlConnectBegin = now;
		}
		
		/**
		 * Example: a connect that began at 10,000 ms and ends at 12,500 ms gives a duration of 2
		 * s, since integer division truncates, and moves the begin time to 12,500. If the clock
		 * has not advanced, the state resets but the begin time stays. If beginConnect never ran,
		 * the begin time becomes 0.
		 */
		public void endConnect(boolean success) {
			long now = System.currentTimeMillis();
			if (success) {
				mDlState = DL_STATE_DL;
				if(mDlConnectBegin > 0) {
					if(now > mDlConnectBegin) {
						mDlConnectDuration = (now - mDlConnectBegin) / 1000;	// 单位，秒
						mDlBeginTime = now;
					} else {
						mDlState = DL_STATE_NULL;
					}
				} else {
					mDlState = DL_STATE_NULL;
					mDlBeginTime = 0;
				}
			} else {	// 连接失败
				mDlState = DL_STATE_NULL;
				mDlBeginTime = 0;
			}
		}
		
		/**
		 * The success flag is stored whatever the state. The state advances only from DL, and the
		 * other states are just logged.
		 */
		public void endDlAction(boolean success) {
			mDlSuccess = success;
			if(mDlState == DL_STATE_DL) {
				LogUtil.d(TAG, "+++endDlAction,DL_STATE_DL");
				if(success) {
					mDlState = DL_STATE_DL_DONE;
				} 
			} else if(mDlState == DL_STATE_CONNECT) {
				LogUtil.d(TAG, "+++endDlAction,DL_STATE_CONNECT");
			} else {
				LogUtil.d(TAG, "+++endDlAction,DL_STATE_NULL");
			}
		}
	    
	    public int mDlState = DL_STATE_NULL;
	    public boolean mDlSuccess = true;
	    /**
	     * Stays -1 in the log when no connect was ever begun.
	     */
	    public long mDlBeginTime = -1;						// 毫秒
	    public long mDlConnectBegin = 0;						// 毫秒
	    public long mDlConnectDuration = 0;					// 秒
	    public long mDlSongUid = 0;
	    public String mDlSongVersion;
	    public String mDlSinger = "";
	    public String mDlTrackTitle = "";
	    public String mDlAlbum = "";
	    public String mDlFrom = "";
	    public String mDlFrom2 = "";
	    public long mBeginDlTime;								// 下载开始时间
	    public long mDlDuration;								// 秒 耗时
	}

	// 缓存的下载日志达到10条后就不再统计
	private static final int CACHE_DL_NUM = 10;
	/**
	 * Keyed by song uid, so starting the same song again replaces its unfinished action.
	 */
	private HashMap<Long, DownloadAction> mDownloadActions =
			new HashMap<Long, DownloadAction>();
	/**
	 * Finished URLs waiting for sendDlLog, under the same id as the action.
	 */
	private HashMap<Long, String> mDlActionUrls =
			new HashMap<Long, String>();
	
	/**
	 * 开始一个下载行为。 
	 */
	public long beginDlAction(DownloadEntry entry) {
		// The download id is the song's music id; a null entry records nothing and returns -1.
		long downloadId = -1;
		if(entry == null) {
			return downloadId;
		}
		DownloadAction dlAction = new DownloadAction();
		dlAction.mDlSongUid = entry.getMusicId();
		dlAction.mDlSongVersion = entry.getMusicVersion();
		dlAction.mDlSinger = entry.getArtist();
		dlAction.mDlAlbum = entry.getAlbum();
		dlAction.mDlTrackTitle = entry.getTrackTitle();
		dlAction.mBeginDlTime = System.currentTimeMillis();

		downloadId = dlAction.mDlSongUid;
		mDownloadActions.put(dlAction.mDlSongUid, dlAction);
		
		return downloadId;
	}
	
	/**
	 * 完成一个下载行为。 
	 * @param downloadId
	 * @param success 是否下载成功
	 */
	public void endDlAction(long downloadId, boolean success) {
		DownloadAction dlAction = mDownloadActions.get(downloadId);
		if(dlAction == null) {
			return;
		}
		
		dlAction.endDlAction(success);
		
		if(mDlActionUrls == null) {
			mDlActionUrls = new HashMap<Long, String>();
		}
		int urlNum = mDlActionUrls.size();
		// At the cap, the action is left in mDownloadActions and no URL is cached for it.
		if(urlNum >= CACHE_DL_NUM) {		// 大于10个後暂不再缓存日志信息
			return;
		}
		
		// Whole seconds since beginDlAction; for example, 95,400 ms gives 95.
		dlAction.mDlDuration = (System.currentTimeMillis() - dlAction.mBeginDlTime) / 1000;
		
		String log_params = getDlParams(dlAction);
		if(TextUtil.isEmpty(log_params)) {
			return;
		}
		StringBuilder sbUrl = new StringBuilder();
		sbUrl.append(log.getCommonUrl());
		sbUrl.append(log_params);
		mDlActionUrls.put(downloadId, sbUrl.toString());
		
		// Removed only once its URL is cached, so the early returns above leave it tracked.
		mDownloadActions.remove(downloadId);
	}
	
	
	/**
	 * 标记一个下载开始连接。 
	 * @param downloadId
	 */
	public void beginDlConnect(long downloadId) {
		DownloadAction dlAction = mDownloadActions.get(downloadId);
		if(dlAction == null) {
			return;
		}
		
		dlAction.beginConnect();
	}

	/**
	 * 标记一个下载连接完成
	 * @param downloadId
	 * @param success 是否连接成功
	 */
	public void endDlConnect(long downloadId, boolean success) {
		DownloadAction dlAction = mDownloadActions.get(downloadId);
		if(dlAction == null) {
			return;
		}
		
		dlAction.endConnect(success);
	}
	
	/**
	 * 在下载完成时，发送下载信息log
	 * @param downloadId
	 */
	public void sendDlLog(long downloadId) {
		// Nothing is sent unless endDlAction cached a URL. Removing it before sending makes a
		// repeat call a no-op.
		String url = mDlActionUrls.get(downloadId);
		if(TextUtil.isEmpty(url)) {
			return;
		}
		
		mDlActionUrls.remove(downloadId);
		LogUtil.d(TAG, "++++sendDlLog, songId;" + downloadId + " url = "+ url);
		log.sendLog(url, "download");
	}

	/**
	 * Returns a fragment that starts with a separator, so it appends straight after the common
	 * URL, and has no trailing separator. The lossless field is always reported as false.
	 */
	private String getDlParams(DownloadAction action) {
		if(action == null) {
			return "";
		}
		
		StringBuilder sb = new StringBuilder();
		sb.append(PARAM_SEP);
		
		// [行为]
		sb.append(log.getAction(LogHelper.ACTION_DOWNLOAD_TYPE));
		sb.append(PARAM_SEP);
		
		// [歌曲id]
		sb.append(log.getSongUid(Long.toString(action.mDlSongUid)));
		sb.append(PARAM_SEP);
		
		// [版本标识]
		sb.append(log.getSongVersion(action.mDlSongVersion));
		sb.append(PARAM_SEP);
		
		// [歌手名称]
		sb.append(log.getSinger(action.mDlSinger));
		sb.append(PARAM_SEP);

		// [歌曲名称]
		sb.append(log.getTrackTitle(action.mDlTrackTitle));
		sb.append(PARAM_SEP);
		
		// [专辑]
		sb.append(log.getAlbum(action.mDlAlbum));
		sb.append(PARAM_SEP);
		
		// [下载耗时]
		sb.append(log.getDuration(action.mDlDuration));
		sb.append(PARAM_SEP);
		
		// [下载是否成功]
		sb.append(log.getSuccess(action.mDlSuccess));
		sb.append(PARAM_SEP);
		
		// [入口]
		sb.append(log.getFrom(action.mDlFrom));
		sb.append(PARAM_SEP);

		// [入口2]
		sb.append(log.getFrom2(action.mDlFrom2));
		sb.append(PARAM_SEP);
		
		// [连接时长]
		sb.append(log.getConnectTime(action.mDlConnectDuration));
		sb.append(PARAM_SEP);
		
		// [发起请求的时间]
		sb.append(log.getBeginTime(action.mDlBeginTime));
		sb.append(PARAM_SEP);
		
		// [是否为无损]
		sb.append(log.isLossless(false));
		sb.append(PARAM_SEP);
		
		// [厂商]
		sb.append(log.getFactory());
		sb.append(PARAM_SEP);
		
		// [客户端SDK版本]
		sb.append(log.getSdkVersion());
		
		return sb.toString();
	}
}
