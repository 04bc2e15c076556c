/*
 * Fetches the focus picture list from the music plaza API, either synchronously or through a Job
 * on DataRequestThreadPool whose onPostRun passes the list to a FocusListener.
 */
package com.baidu.music.onlinedata;

import android.content.Context;

import com.baidu.music.helper.DataAcquirer;
import com.baidu.music.manager.DataRequestThreadPool;
import com.baidu.music.manager.Job;
import com.baidu.music.model.FocusList;

public class FocusManager {

	private static final long VALID_TIME = 10000L;
	private static FocusManager instance;

	/**
	 * The Context is ignored and the instance holds no state; each fetch takes its own Context.
	 */
	protected FocusManager(Context context) {
	}

	protected static FocusManager getInstance(Context context) {
		if (instance != null) {
			return instance;
		}
		synchronized (FocusManager.class) {
			if (instance == null) {
				instance = new FocusManager(context);
			}
		}
		return instance;
	}

	// 异步获取焦点图
	public void getFocusListAsync(final Context context, final FocusListener listener) {
		Job job = new Job() {
			FocusList mFocusList;

			@Override
			protected void run() {
				mFocusList = getFocusListSync(context);
			}

			protected void onPostRun() {
				if (listener != null) {
					listener.onGetFocusList(mFocusList);
				}
			}
		};
		DataRequestThreadPool.submit(job);
	}

	// 同步获取焦点图
	public FocusList getFocusListSync(Context context) {
		String url = "http://openapi.baidu.com/rest/2.0/music/plaza/getFocusPic?";

		// No query parameters are sent, and VALID_TIME is passed to DataAcquirer as the cache
		// validity.
		return new DataAcquirer<FocusList>().acquire(context, url, null, new FocusList(), VALID_TIME);
	}

	public interface FocusListener {
		void onGetFocusList(FocusList focusList);
	}

}
