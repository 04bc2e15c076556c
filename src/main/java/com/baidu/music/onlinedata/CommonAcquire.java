/*
 * Fetches the songs recommended for a given song id from the music open API, either synchronously
 * or through a Job on DataRequestThreadPool whose onPostRun passes the result to a listener.
 */
package com.baidu.music.onlinedata;

import android.content.Context;

import com.baidu.music.helper.DataAcquirer;
import com.baidu.music.manager.DataRequestThreadPool;
import com.baidu.music.manager.Job;
import com.baidu.music.model.BaseObject;
import com.baidu.music.model.RecommandSongList;

import java.util.HashMap;

public class CommonAcquire {
	private static volatile CommonAcquire instance;
	private Context mContext;
	/**
	 * Cache validity passed to DataAcquirer for recommendations, far longer than the 10000L that
	 * CloundManager uses.
	 */
	private static final long VALID_TIME = 1800000L;
	private CommonAcquire(Context context) {
		mContext = context;
	}
	/**
	 * Only the first call's Context is stored, and every later request uses it.
	 */
	protected static CommonAcquire getCommonInstance(Context context) {
		if (instance != null) {
			return instance;
		}
		synchronized (CommonAcquire.class) {
			if (instance == null) {
				instance = new CommonAcquire(context);
			}
		}
		return instance;
	}

	// 异步获取相关推荐列表
	void getRecommandSonglistAsync(final long musicId,
			final OnGetRecommandSongListListener listener) {
		// There is no token check here, unlike CloundManager; the listener gets the list,
		// including a local parameter error.
		Job job = new Job() {
			RecommandSongList recommendSongList;

			@Override
			protected void run() {
				recommendSongList = getRecommandSonglist(musicId);
			}

			protected void onPostRun() {
				if (listener != null) {
					listener.onGetRecommandSongList(recommendSongList);
				}
			}
		};
		DataRequestThreadPool.submit(job);
	}
	

	/**
	 * 获取相关推荐列表
	 *
	 * @param musicId
	 */
	RecommandSongList getRecommandSonglist(long musicId) {
		RecommandSongList recommend = new RecommandSongList();
		// A song id of 0 or less fails locally with ERROR_INVALID_PARAMETER.
		if (musicId <= 0) {
			recommend.setErrorCode(BaseObject.ERROR_INVALID_PARAMETER);
			return recommend;
		}

		String url = "http://openapi.baidu.com/rest/2.0/music/song/getRecommandSongList?";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("songid", String.valueOf(musicId));

		return new DataAcquirer<RecommandSongList>().acquire(mContext, url,
				params, recommend, VALID_TIME);
	}
	interface OnGetRecommandSongListListener {
		void onGetRecommandSongList(RecommandSongList recommendSongList);
	}
}
