/*
 * Serves lossless and high-quality music data: the signed-in user's lossless song list, play info
 * for one lossless song, and the hot high-quality list. Each query has a blocking form and an
 * async form that runs the blocking one inside a Job on DataRequestThreadPool and hands the result
 * to a listener. The two user-specific async calls first check the user token with isValid. If the
 * token has expired, they report onAccountTokenInvalid to the SDK interface and submit nothing, so
 * their listener is not called. No instance state is kept apart from the singleton.
 */
package com.baidu.music.onlinedata;

import android.content.Context;

import com.baidu.music.SDKEngine;
import com.baidu.music.helper.DataAcquirer;
import com.baidu.music.manager.DataRequestThreadPool;
import com.baidu.music.manager.Job;
import com.baidu.music.model.BaseObject;
import com.baidu.music.model.Music;
import com.baidu.music.model.MusicList;
import com.baidu.music.oauth.OAuthHelper;
import com.baidu.music.util.LogUtil;

import java.util.HashMap;

/**
 * 无损播放管理器。
 * 
 * 其中包含无损音乐列表查询和无损音乐播放两个接口
 * 
 */
public class LosslessManager {
	private static LosslessManager instance = null;
	// 默认缓存时间：一分钟
	private static final long VALID_TIME = 60 * 1000;

	/**
	 * The debug log is written only by calls that found instance null on entry.
	 */
	protected static LosslessManager getInstance(Context context) {
		if (null != instance) {
			return instance;
		}
		synchronized (LosslessManager.class) {
			if (null == instance) {
				instance = new LosslessManager(context);
			}
		}
		LogUtil.d("LosslessManager", "getInstance");
		return instance;

	}

	private LosslessManager(Context context) {

	}

	/**
	 * Unlike the hot list, no range check is done here: pageNo and pageSize are sent as given.
	 */
	private MusicList getUserSongListImp(Context context, int pageNo, int pageSize) {
		MusicList musicList = new MusicList();
		String url = "https://openapi.baidu.com/rest/2.0/music/lossless/usersonglist?";
		
		HashMap<String, String> args = new HashMap<String, String>();
		args.put("page_no", String.valueOf(pageNo));
		args.put("page_size", String.valueOf(pageSize));
		
		DataAcquirer<MusicList> acquirer = new DataAcquirer<MusicList>();
		return acquirer.acquire(context, url, args, musicList,
				VALID_TIME, 3);
	}

	/**
	 * 获取用户无损列表。
	 * 
	 * 警告：请不要在主线程(Main/UI Thread)中调用此方法，用户应注意使用时机
	 * 
	 * @return 无损音乐列表
	 */
	public MusicList getUserSongList(Context context, int pageNo, int pageSize) {
		// Calls no isValid, so the request is made whatever the token state.
		return getUserSongListImp(context, pageNo, pageSize);
	}

	/**
	 * 异步获取用户无损列表。用户令牌无效时不发起请求。
	 * 
	 * @param listener
	 *            无损接口监听器，结果通过{@link LosslessListener#onGetUserSongList(MusicList)}返回
	 */
	public void getUserSongListSync(final Context context, final int pageNo, final int pageSize, final LosslessListener listener) {
		// With an invalid token the call returns without a Job, and the listener never hears back.
		if (!isValid(context)) {
			return;
		}
		final Job job = new Job() {
			// Starts as an empty MusicList; run() replaces it with the fetched list that
			// onPostRun() passes on.
			MusicList list = new MusicList();

			@Override
			protected void run() {
				list = getUserSongListImp(context, pageNo, pageSize);
			}

			@Override
			protected void onPostRun() {
				if (null != listener) {
					listener.onGetUserSongList(list);
				}
			}
		};
		DataRequestThreadPool.submit(job);
	}

	/**
	 * 异步获取无损音乐资源信息。用户令牌无效时不发起请求。
	 * 
	 * @param songId
	 *            歌曲id。此ID可以从
	 *            {@link LosslessListener#onGetUserSongList(MusicList)}
	 *            的返回值中获取
	 * @param listener
	 *            无损接口监听器，结果通过{@link LosslessListener#onGetLosslessMusic(Music)}返回
	 */
	public void getLosslessMusicSync(final Context context, final long songId, final LosslessListener listener) {
		// Same token gate as the list call. On failure no Job is submitted and the listener is not
		// called.
		if (!isValid(context)) {
			return;
		}
		final Job job = new Job() {
			Music music = new Music();

			@Override
			protected void run() {
				music = getLosslessMusic(context, songId);
			}

			@Override
			protected void onPostRun() {
				if (null != listener) {
					listener.onGetLosslessMusic(music);
				}
			}
		};
		DataRequestThreadPool.submit(job);
	}

	/**
	 * 获取无损音乐资源信息。
	 * 
	 * 警告：请不要在主线程(Main/UI Thread)中调用此方法，用户应注意使用时机
	 * 
	 * @param songId
	 *            歌曲id
	 * @return 音乐资源信息
	 */
	public Music getLosslessMusic(Context context, long songId) {
		return getLosslessMusicImp(context, songId);
	}
	
	private Music getLosslessMusicImp(Context context, long songId) {
		// The pre-filled Music is passed to the acquirer as the object to receive the parsed play
		// info.
		Music music = new Music();
		String url = "https://openapi.baidu.com/rest/2.0/music/lossless/playinfo?";
		
		HashMap<String, String> args = new HashMap<String, String>();
		args.put("song_id", String.valueOf(songId));
		// 预设码率占位值
		music.bitrate = "1000";
		DataAcquirer<Music> acquirer = new DataAcquirer<Music>();
		return acquirer.acquire(context, url, args, music,
				VALID_TIME, 3);
	}

	/**
	 * Returns false when OAuthHelper.validate gives zero or less for the implicit-grant token, and
	 * then also tells the SDK interface the account token is invalid. Any positive value passes.
	 */
	private boolean isValid(Context context) {
		boolean retValue = true;
		long over = OAuthHelper.validate(context, "user_implicit_grant_token");
		if (over <= 0) {
			retValue = false;
			SDKEngine.getInstance().getInterface().onAccountTokenInvalid();
		}
		return retValue;
	}
	
		
	public interface LosslessListener {
		
		/**
		 * 获取用户无损列表，回调接口
		 * 
		 * @param musicList 
		 */
		void onGetUserSongList(MusicList musicList);

		/**
		 * 获取无损音乐资源信息，回调接口
		 * 
		 * @param music
		 */
		void onGetLosslessMusic(Music music);
	}
	
	
	
	/**
	 * 获取无损音乐列表(热门歌曲)(IO操作，阻塞调用)
	 * 
	 * @return
	 */
	public MusicList getLossLessMusicList(Context context) {
		// Hot high-quality list without paging arguments; unlike the user calls, it needs no token
		// check.
		String hostUrl = "http://openapi.baidu.com/rest/2.0/music/hot/highsong?";// 获取高品质列表
		DataAcquirer<MusicList> acquirer = new DataAcquirer<MusicList>();
		return acquirer.acquire(context, hostUrl, null,
				new MusicList(), VALID_TIME);
		
	}

	/**
	 * 获取无损音乐列表(IO操作，阻塞调用)
	 * 
	 * @param pageNo  页码
	 * @param pageSize
	 * @return
	 */
	public MusicList getLossLessMusicList(Context context, int pageNo, int pageSize) {
		MusicList list = new MusicList();
		// A non-positive page or size returns an invalid-parameter list with no request. Example:
		// pageNo 0 with pageSize 20 gives ERROR_INVALID_PARAMETER.
		if (pageNo <= 0 || pageSize <= 0) {
			list.setErrorCode(BaseObject.ERROR_INVALID_PARAMETER);
			return list;
		}
		String hostUrl = "http://openapi.baidu.com/rest/2.0/music/hot/highsong?";// 获取高品质列表
		HashMap<String, String> args = new HashMap<String, String>();
		args.put("page_no", String.valueOf(pageNo));
		args.put("page_size", String.valueOf(pageSize));
		
		args.put("ver", "2");
		DataAcquirer<MusicList> acquirer = new DataAcquirer<MusicList>();
		return acquirer.acquire(context, hostUrl, args,
				list, VALID_TIME);
	}
	
	/**
	 * 获取无损音乐列表(非阻塞)
	 * @param pageNo
	 * @param pageSize
	 * @param listener
	 */
	public void getLossLessMusicListAsync(final Context context, final int pageNo, final int pageSize, final LossLessMusicListener listener) {
		// No token check here; the paged blocking call runs inside the Job and its result goes to
		// the listener.
		final Job job = new Job() {

			MusicList mMusicList;

			@Override
			protected void run() {
				mMusicList = getLossLessMusicList(context, pageNo, pageSize);
			}

			@Override
			protected void onPostRun() {
				if (null != listener) {
					listener.onGetLossLessMusicList(mMusicList);
				}
			}
		};
		DataRequestThreadPool.submit(job);
	}
	
	/**
	 * 获取无损音乐列表(非阻塞)
	 * @param listener
	 */
	public void getLossLessMusicListAsync(final Context context, final LossLessMusicListener listener) {
		// Unpaged variant of the async hot-list fetch.
		final Job job = new Job() {

			MusicList mMusicList;

			@Override
			protected void run() {
				mMusicList = getLossLessMusicList(context);
			}

			@Override
			protected void onPostRun() {
				if (null != listener) {
					listener.onGetLossLessMusicList(mMusicList);
				}
			}
		};
		DataRequestThreadPool.submit(job);
	}

	public interface LossLessMusicListener {
		/**
		 * 获取无损音乐列表（回调接口）
		 * @param musicList
		 */
		void onGetLossLessMusicList(MusicList musicList);
	}

}
