/*
 * Loads the high-quality hot song list page by page and feeds it into the inherited playlist.
 * playHD and loadHD reset to page 1, record whether to play or only load, hook playNext to track
 * completion, and start a request; loadMore asks for the next page. Each page is fetched by a Job
 * on DataRequestThreadPool. Its callback drops stale pages, rolls mPageNo back on failure, and
 * passes items to mGetMusicListListener, which replaces the playlist on page 1 and appends later
 * pages. mMusicList keeps the last successful response so hasMore can compare its count with the
 * playlist size.
 */
package com.baidu.music.onlinedata;

import android.content.Context;

import com.baidu.music.helper.DataAcquirer;
import com.baidu.music.manager.DataRequestThreadPool;
import com.baidu.music.manager.Job;
import com.baidu.music.model.BaseObject;
import com.baidu.music.model.Music;
import com.baidu.music.model.MusicList;
import com.baidu.music.player.StreamPlayer;

import java.util.HashMap;
import java.util.List;

public class HDMusicManager extends PlayinglistManager {
	
	private static HDMusicManager instance = null;
	// 默认缓存时间：一小时
	private static final long VALID_TIME = 60 * 60 * 1000;
	private int mPageNo = 1;
	private int mPageSize = 50;
	/**
	 * Last successful response; hasMore compares its mCount with the number of songs already in
	 * the playlist.
	 */
	private MusicList mMusicList;
	
	private HDMusicManager(Context context) {
		super(context);
		this.mContext = context;
	}
	
	protected static HDMusicManager getHDMusicManagerInstance(Context context) {
		if (null != instance) {
			return instance;
		}
		synchronized (HDMusicManager.class) {
			if (null == instance) {
				instance = new HDMusicManager(context);
			}
		}
		return instance;
	}
	
	
	public void playHD() {
		loadHD(MusicListType.play);
	}

	public void loadHD() {
		loadHD(MusicListType.load);
	}

	/**
	 * Restarting at page 1 makes the first response replace the current playlist rather than
	 * extend it. Example: after three loadMore calls mPageNo is 4, and this sets it back to 1.
	 */
	private void loadHD(MusicListType type) {
		mPageNo = 1;
		mMusicType = type;
		// Each finished track then advances through mCompletionListener to playNext.
		setmCompletionListener(mCompletionListener);
		loadData();
	}
	
	private void loadData() {
		getMusicList(mGetMusicListListener);
	}

	@Override
	public void loadMore() {
		// The page is incremented before the request, to the page after the last one loaded, so
		// mGetMusicListListener appends any page above 1.
		mPageNo++;
		loadData();
	}

	@Override
	protected boolean hasMore() {
		// Example: mCount 120 with 100 songs loaded gives true. Before any successful response it
		// gives false.
		if (mMusicList != null && getCurrentList() != null) {
			return mMusicList.mCount > getCurrentList().size();
		}
		return false;
	}
	
	private void getMusicList(final OnGetMusicListListener listener) {
		// Snapshot of the page this request is for; loadMore or loadHD may change mPageNo before
		// the response arrives. Example: page 3 is requested, then playHD resets mPageNo to 1, so
		// page 3 is ignored when it arrives.
		final int pageNo = mPageNo;
		getHDMusicListAsync(mPageNo, mPageSize, new HDMusicListener() {
			
			@Override
			public void onGetHDMusic(MusicList musicList) {
				// A page of a load asked for before the current one is dropped.
				if (pageNo > mPageNo) {
					return;
				}
				// Only error code 50000 is treated as success. Other codes go to notifyError, and
				// a null result is dropped without notice; either way the next load asks for the
				// failed page again.
				if (musicList != null && musicList.getErrorCode() == BaseObject.OK) {
					List<Music> list = musicList.getItems();
					if (listener != null) {
						listener.onGetMusicList(list);
					}
					// Stored only after the listener has added the items, so hasMore sees the new
					// count together with the grown playlist.
					HDMusicManager.this.mMusicList = musicList;
				} else {
					// Example: a failed page 4 sets mPageNo to 3, so the next loadMore increments
					// back to 4.
					mPageNo = pageNo - 1;
					if (musicList != null) {
						HDMusicManager.this.notifyError(musicList.getErrorCode());
					}
				}
			}
		});
	}
	
	private OnGetMusicListListener mGetMusicListListener = new OnGetMusicListListener() {
		
		@Override
		public void onGetMusicList(List<Music> musiclist) {
			// A null or empty page is taken as the end of the list. It calls notifyPlayListEnd and
			// leaves the playlist untouched.
			if (musiclist != null && !musiclist.isEmpty()) {
				// Reads mPageNo when the callback runs, not the page number of the request.
				if (mPageNo == 1) {
					setPlayList(musiclist);
				} else {
					addPlayList(musiclist);
				}
				notifyLoadEnd();
			} else {
				notifyPlayListEnd();
			}
			
			// The outer load listener is told even for an empty page, with the items passed
			// through enCodeMusicList.
			if (mOnLoadMusicListListener != null) {
				mOnLoadMusicListListener.onLoadMusicList(enCodeMusicList(musiclist));
			}
		}
	};

	/**
	 * Variant with no paging arguments: it asks for the list in a single request.
	 */
	private MusicList getHDMusicListSync() {
		String hostUrl = "http://openapi.baidu.com/rest/2.0/music/hot/highsonglist?";// 获取hd列表
		DataAcquirer<MusicList> acquirer = new DataAcquirer<MusicList>();
		return acquirer.acquire(mContext, hostUrl, null,
				new MusicList(), VALID_TIME);
	}
	
	private MusicList getHDMusicListSync(int pageNo, int pageSize) {
		MusicList list = new MusicList();
		// A non-positive page or size returns an invalid-parameter list with no request. The
		// callback then treats it as an error, rolls mPageNo back and calls notifyError.
		if (pageNo <= 0 || pageSize <= 0) {
			list.setErrorCode(BaseObject.ERROR_INVALID_PARAMETER);
			return list;
		}
		String hostUrl = "http://openapi.baidu.com/rest/2.0/music/hot/highsonglist?";// 获取hd列表
		HashMap<String, String> args = new HashMap<String, String>();
		args.put("page_no", String.valueOf(pageNo));
		args.put("page_size", String.valueOf(pageSize));
		
		args.put("ver", "2");
		DataAcquirer<MusicList> acquirer = new DataAcquirer<MusicList>();
		return acquirer.acquire(mContext, hostUrl, args,
				list, VALID_TIME);
	}
	
	/**
	 * 获取Hot-HD推荐
	 * @param pageNo
	 * @param pageSize
	 * @param listener
	 */
	private void getHDMusicListAsync(final int pageNo, final int pageSize, final HDMusicListener listener) {
		// The fetch runs in run() and its result reaches the listener in onPostRun() through the
		// Job's own field.
		final Job job = new Job() {

			MusicList mMusicList;

			@Override
			protected void run() {
				mMusicList = getHDMusicListSync(pageNo, pageSize);
			}

			@Override
			protected void onPostRun() {
				if (null != listener) {
					listener.onGetHDMusic(mMusicList);
				}
			}
		};
		DataRequestThreadPool.submit(job);
	}
	
	/**
	 * 获取Hot-HD推荐
	 * @param listener
	 */
	private void getHDMusicListAsync(final HDMusicListener listener) {
		final Job job = new Job() {

			MusicList mMusicList;

			@Override
			protected void run() {
				mMusicList = getHDMusicListSync();
			}

			@Override
			protected void onPostRun() {
				if (null != listener) {
					listener.onGetHDMusic(mMusicList);
				}
			}
		};
		DataRequestThreadPool.submit(job);
	}
	
	public interface HDMusicListener {
		/**
		 * 获取Hot-HD推荐接口
		 * @param musicList
		 */
		void onGetHDMusic(MusicList musicList);
	}
	
	
	/**
	 * Hooked in by loadHD so the end of each track moves playback to the next song.
	 */
	StreamPlayer.OnCompletionListener mCompletionListener = new StreamPlayer.OnCompletionListener() {

		@Override
		public void onCompletion() {
			playNext();
		}
	};

}
