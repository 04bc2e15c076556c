/*
 * Loads chart (top list) songs from the online music API by chart type code, page by page, into
 * the inherited playing list. It also fetches the chart catalog as either a description list or a
 * TopLists object. playTopList and loadTopList record the type, reset to page 1, request data and
 * then set the ad listen type. getMusicList snapshots the type and page and submits a Job. Its
 * TopListListener callback drops stale replies, rolls the page back on failure, and passes good
 * pages to mGetMusicListListener. loadMore and hasMore work from the shared mPageNo and the
 * mMusicList of the last good reply.
 */
package com.baidu.music.onlinedata;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.music.helper.DataAcquirer;
import com.baidu.music.helper.MusicHelper;
import com.baidu.music.manager.DataRequestThreadPool;
import com.baidu.music.manager.Job;
import com.baidu.music.model.BaseObject;
import com.baidu.music.model.Music;
import com.baidu.music.model.MusicList;
import com.baidu.music.model.TopListDescriptionList;
import com.baidu.music.model.TopLists;
import com.baidu.music.player.StreamPlayer;
import com.baidu.utils.TextUtil;

import java.util.HashMap;
import java.util.List;

/**
 * 排行榜管理类。
 */
public class TopListManager extends PlayinglistManager {
	/**
	 * getTopListMusicAsync reads this field for the Context.
	 */
	private Context mContext;
	private static volatile TopListManager instance;

	/**
	 * Chart type codes. One of these strings is passed to playTopList or loadTopList and sent
	 * unchanged as the "type" parameter.
	 */
	public static final String EXTRA_TYPE_NEW_SONGS = "1";
	public static final String EXTRA_TYPE_HOT_SONGS = "2";
	public static final String EXTRA_TYPE_ROCK_SONGS = "11";
	public static final String EXTRA_TYPE_JAZ_SONGS = "12";
	public static final String EXTRA_TYPE_BALLADRY_SONGS = "13";
	public static final String EXTRA_TYPE_FILM_SONGS = "14";
	public static final String EXTRA_TYPE_KTV_SONGS = "6";
	public static final String EXTRA_TYPE_HEGEMONY_SONGS = "7";
	public static final String EXTRA_TYPE_BILLBOARD_SONGS = "8";
	public static final String EXTRA_TYPE_UP_FAST_CHINESE_SONGS = "16";
	public static final String EXTRA_TYPE_UP_FAST_WESTEN_SONGS = "17";
	public static final String EXTRA_TYPE_HITTO_CHINESE_SONGS = "18";
	private int mPageNo = 1;
	/**
	 * Not sent as is: getTopListMusicSync passes it through MusicHelper.getPageSize first.
	 */
	private int mPageSize = 50;
	private String mTopListType = "";
	private MusicList mMusicList;

	protected TopListManager(Context ctx) {
		super(ctx);
		mContext = ctx;
	}

	/**
	 * Double-checked lazy singleton on a volatile field. Only the first caller's Context is used
	 * to build it.
	 */
	protected static TopListManager getTopListInstance(Context context) {
		if (instance != null) {
			return instance;
		}

		synchronized (TopListManager.class) {
			if (instance == null) {
				instance = new TopListManager(context);
			}
		}

		return instance;
	}

	/** 播放某排行榜列表 **/
	public void playTopList(String toplistType) {
		loadTopList(toplistType, MusicListType.play);
	}

	/** 加载某排行榜列表 **/
	public void loadTopList(String toplistType) {
		loadTopList(toplistType, MusicListType.load);
	}

	/**
	 * Order matters: the type and page are set before loadData snapshots them. The ad listen type
	 * is set after the request is submitted, with the chart type as its id.
	 */
	private void loadTopList(String toplistType, MusicListType musicType) {
		mTopListType = toplistType;
		mPageNo = 1;
		mMusicType = musicType;
		setmCompletionListener(mCompletionListener);
		loadData();
		setAdListenTypeAndId("4", toplistType);
	}

	@Override
	public void setAdListenTypeAndId(String type, String typeId) {
		super.setAdListenTypeAndId(type, typeId);
	}

	private void loadData() {
		getMusicList(mGetMusicListListener);
	}

	@Override
	public void loadMore() {
		mPageNo++;
		loadData();
	}

	@Override
	protected boolean hasMore() {
		// Unlike the tag version, this also requires a non-empty chart type. Before any chart is
		// loaded it returns false even if a count exists.
		if ((mMusicList != null) && !TextUtils.isEmpty(mTopListType) && (getCurrentList() != null)) {
			return mMusicList.mCount > getCurrentList().size();
		} else {
			return false;
		}
	}

	/** 得到排行歌曲列表数据 **/
	private void getTopListMusicAsync(final String topListType, final int pageNo, final int pageSize,
			final TopListListener listener) {
		Job job = new Job() {
			MusicList mMusicList;

			@Override
			protected void run() {
				// Uses this class's own mContext field, which the constructor sets, rather than a
				// Context parameter.
				mMusicList = getTopListMusicSync(mContext, topListType, pageNo, pageSize);
			}

			@Override
			protected void onPostRun() {
				if (listener != null) {
					listener.onGetTopListMusic(mMusicList);
				}
			}
		};

		DataRequestThreadPool.submit(job);
	}

	private MusicList getTopListMusicSync(final Context context, final String topListType, final int pageNo,
			final int pageSize) {
		MusicList musicList = new MusicList();
		// The type is set before validation, so even an invalid-parameter result records which
		// chart it was for.
		musicList.setType(topListType);
		if (TextUtil.isEmpty(topListType) || pageNo < 0 || pageSize <= 0) {
			musicList.setErrorCode(BaseObject.ERROR_INVALID_PARAMETER);
			return musicList;
		}

		final String url = "http://openapi.baidu.com/rest/2.0/music/billboard/billlist?";
		// The value sent as page_size is whatever MusicHelper.getPageSize returns for the
		// requested size.
		int size = MusicHelper.getPageSize(pageSize);

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("type", topListType);
		params.put("page_no", String.valueOf(pageNo));
		params.put("page_size", String.valueOf(size));
		DataAcquirer<MusicList> dataAcquirer = new DataAcquirer<MusicList>();
		return dataAcquirer.acquire(context, url, params, musicList);
	}

	/** 得到排行榜描述文件数据 **/
	protected void getTopListDescAsync(final Context context, final TopListListener listener) {
		Job job = new Job() {
			TopListDescriptionList mTopListDescriptionList;

			@Override
			protected void run() {
				mTopListDescriptionList = getTopListDescSync(context);
			}

			@Override
			protected void onPostRun() {
				if (listener != null) {
					listener.onGetDescriptionList(mTopListDescriptionList);
				}
			}
		};

		DataRequestThreadPool.submit(job);
	}

	/**
	 * Description list and getTopListSync call the same catalog URL without parameters. They
	 * differ only in the model object the response is parsed into.
	 */
	protected TopListDescriptionList getTopListDescSync(final Context context) {
		TopListDescriptionList topListDescriptionList = new TopListDescriptionList();
		final String url = "http://openapi.baidu.com/rest/2.0/music/billboard/catalog?";

		DataAcquirer<TopListDescriptionList> dataAcquirer = new DataAcquirer<TopListDescriptionList>();
		return dataAcquirer.acquire(context, url, null, topListDescriptionList);
	}

	public void getTopListAsync(final Context context, final TopListListener listener) {
		Job job = new Job() {
			TopLists mTopLists;

			@Override
			protected void run() {
				mTopLists = getTopListSync(context);
			}

			@Override
			protected void onPostRun() {
				if (listener != null) {
					listener.onGetTopList(mTopLists);
				}
			}
		};

		DataRequestThreadPool.submit(job);
	}

	protected TopLists getTopListSync(final Context context) {
		TopLists topLists = new TopLists();
		final String url = "http://openapi.baidu.com/rest/2.0/music/billboard/catalog?";

		DataAcquirer<TopLists> dataAcquirer = new DataAcquirer<TopLists>();
		return dataAcquirer.acquire(context, url, null, topLists);
	}

	private OnGetMusicListListener mGetMusicListListener = new OnGetMusicListListener() {
		@Override
		public void onGetMusicList(List<Music> musicList) {
			if (musicList != null && !musicList.isEmpty()) {
				if (mPageNo == 1) {
					setPlayList(musicList);
				} else {
					addPlayList(musicList);
				}
				notifyLoadEnd();
			} else {
				notifyPlayListEnd();
			}
			if (mOnLoadMusicListListener != null) {
				mOnLoadMusicListListener.onLoadMusicList(enCodeMusicList(musicList));
			}
		}
	};

	protected void getMusicList(final OnGetMusicListListener listener) {
		// Snapshots that the callback compares with the live fields after the background fetch
		// returns.
		final String topListType = mTopListType;
		final int pageNo = mPageNo;
		/** 得到排行歌曲列表数据 **/
		getTopListMusicAsync(mTopListType, mPageNo, mPageSize, new TopListListener() {

			@Override
			public void onGetTopListMusic(MusicList musicList) {
				// A page of a list or load asked for before the current one is dropped.
				if (!TextUtils.equals(topListType, mTopListType) || pageNo > mPageNo) {
					return;
				}
				// Only 50000 counts as success. Other codes go to notifyError, and a null result
				// is dropped silently; either way the next load asks for the failed page again.
				if (musicList != null && musicList.getErrorCode() == BaseObject.OK) {
					List<Music> musics = musicList.getItems();
					if (listener != null) {
						listener.onGetMusicList(musics);
					}
					// Saved only on success; hasMore reads its mCount.
					mMusicList = musicList;
				} else {
					// Rolls back the increment from loadMore. For example, after page 2 fails
					// mPageNo is 1 again, so the next loadMore retries page 2.
					mPageNo = pageNo - 1;
					if (musicList != null) {
						notifyError(musicList.getErrorCode());
					}
				}
			}

			// The two catalog callbacks are left empty because this listener only serves song-list
			// requests.
			@Override
			public void onGetDescriptionList(TopListDescriptionList topListDescriptionList) {

			}

			@Override
			public void onGetTopList(TopLists topLists) {

			}
		});
	}

	/**
	 * Set as the completion listener on each chart load, so the next song plays when one finishes.
	 */
	StreamPlayer.OnCompletionListener mCompletionListener = new StreamPlayer.OnCompletionListener() {

		@Override
		public void onCompletion() {
			playNext();
		}
	};

	public interface TopListListener {
		public void onGetTopListMusic(MusicList musicList);

		public void onGetDescriptionList(TopListDescriptionList topListDescriptionList);

		public void onGetTopList(TopLists topLists);
	}

}
