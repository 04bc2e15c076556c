/*
 * Fetches the newest-songs list from a remote service, either blocking on the caller's thread or
 * as a Job on DataRequestThreadPool. The async method only wraps the blocking one: run() does the
 * fetch and onPostRun() hands the stored result to the listener. Apart from the lazily created
 * singleton, the class keeps no state.
 */
package com.baidu.music.onlinedata;

import android.content.Context;

import com.baidu.music.helper.DataAcquirer;
import com.baidu.music.helper.MusicHelper;
import com.baidu.music.manager.DataRequestThreadPool;
import com.baidu.music.manager.Job;
import com.baidu.music.model.BaseObject;
import com.baidu.music.model.MusicList;

import java.util.HashMap;

/**
 * 新歌速递管理器
 * 
 */
public class FreshMusicManager {
	private static FreshMusicManager instance = null;
	// 默认缓存时间：30分钟
	private static final long VALID_TIME = 30 * 60 * 1000;
	
	/**
	 * Double-checked creation of the single instance; the Context is passed to the constructor but
	 * not kept.
	 */
	protected static FreshMusicManager getInstance(Context context) {
		if (instance == null) {
			synchronized (FreshMusicManager.class) {
				if (instance == null) {
					instance = new FreshMusicManager(context);
				}
			}
		}
		return instance;
	}

	protected FreshMusicManager(Context context) {

	}

	/**
	 * 新歌速递
	 * 
	 * @param listener
	 */
	public void getFreshMusicListAsync(final Context context, final int listCount,
			final FreshMusicListener listener) {
		final Job job = new Job() {

			// Carries the fetched list from run() to onPostRun().
			MusicList mMusicList;

			@Override
			protected void run() {
				mMusicList = getFreshMusicListSync(context, listCount);
			}

			@Override
			protected void onPostRun() {
				if (null != listener) {
					listener.onGetFreshMusic(mMusicList);
				}
			}
		};
		DataRequestThreadPool.submit(job);
	}

	/**
	 * 新歌速递
	 * 
	 * @return
	 */
	public MusicList getFreshMusicListSync(Context context, int listCount) {
		MusicList list = new MusicList();
		// Negative counts fail at once with an invalid-parameter code and no request; a count of
		// zero still goes through.
		if (listCount < 0) {
			list.setErrorCode(BaseObject.ERROR_INVALID_PARAMETER);
			return list;
		}
		String hostUrl = "http://openapi.baidu.com/rest/2.0/music/plaza/newarrival?";// 新歌速递
		// The requested count is mapped through MusicHelper.getPageSize and then sent as
		// page_size.
		int rn = MusicHelper.getPageSize(listCount);
		HashMap<String, String> args = new HashMap<String, String>();
		args.put("page_size", String.valueOf(rn));
		DataAcquirer<MusicList> acquirer = new DataAcquirer<MusicList>();
		// The pre-built empty list is handed to the acquirer as the object to fill, with
		// VALID_TIME as its cache lifetime.
		return acquirer.acquire(context, hostUrl, args, list,
				VALID_TIME);
	}

	public interface FreshMusicListener {
		/**
		 * 属于广场接口：新歌速递
		 * 
		 * @param object
		 */
		void onGetFreshMusic(MusicList object);
	}
}
