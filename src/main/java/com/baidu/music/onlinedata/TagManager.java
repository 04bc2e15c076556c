/*
 * Loads the songs filed under one tag name from the online music API, page by page, and feeds them
 * into the inherited playing list. playTag and loadTag record the tag and reset to page 1.
 * getMusicList then submits a Job whose result comes back through a TagListener. That callback
 * drops stale replies and hands the songs to mGetMusicListListener, which replaces or extends the
 * list. The singleton keeps mTag, mPageNo and mMusicList between calls, so each request snapshots
 * them when it starts and the callback compares against them when it ends.
 */
package com.baidu.music.onlinedata;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.music.helper.DataAcquirer;
import com.baidu.music.manager.DataRequestThreadPool;
import com.baidu.music.manager.Job;
import com.baidu.music.model.BaseObject;
import com.baidu.music.model.Music;
import com.baidu.music.model.MusicList;
import com.baidu.music.model.TagList;
import com.baidu.music.player.StreamPlayer;
import com.baidu.utils.TextUtil;

import java.util.HashMap;
import java.util.List;

public class TagManager extends PlayinglistManager {
	private static TagManager instance;
	private int mPageNo = 1;
	private int mPageSize = 10;
	private String mTag;
	private MusicList mMusicList;

	public interface TagListener {
		public void onGetTagList(TagList tagList);

		public void onGetTagMusicList(MusicList musicList);
	}

	private TagManager(Context ctx) {
		super(ctx);
		mContext = ctx;
	}

	/**
	 * Lazy singleton: the first Context passed in builds the instance, and later calls return it
	 * whatever context they pass.
	 */
	protected static TagManager getTagManagerInstance(Context context) {
		if (instance != null)
			return instance;

		synchronized (TagManager.class) {
			if (instance == null) {
				instance = new TagManager(context);
			}
		}
		return instance;
	}

	public void playTag(String tag) {
		loadTag(tag, MusicListType.play);
	}

	public void loadTag(String tag) {
		loadTag(tag, MusicListType.load);
	}

	/**
	 * The page is reset to 1 before loading, so the reply replaces the list instead of appending
	 * to it. The completion listener is installed on every load, so finishing a song moves on to
	 * the next one.
	 */
	private void loadTag(String tag, MusicListType musicType) {
		mTag = tag;
		mPageNo = 1;
		mMusicType = musicType;
		setmCompletionListener(mCompletionListener);
		loadData();
	}

	private void loadData() {
		getMusicList(mGetMusicListListener);
	}

	@Override
	public void loadMore() {
		// The counter moves before the request goes out. If that page fails, the callback winds it
		// back.
		mPageNo++;
		loadData();
	}

	@Override
	protected boolean hasMore() {
		if ((mMusicList != null) && (getCurrentList() != null)) {
			// mCount comes from the last successful reply. For example, with mCount 25 and 20
			// songs in the list this returns true; with 20 and 20 it returns false.
			return mMusicList.mCount > getCurrentList().size();
		} else {
			return false;
		}
	}

	private OnGetMusicListListener mGetMusicListListener = new OnGetMusicListListener() {
		@Override
		public void onGetMusicList(List<Music> musicList) {
			// A non-empty page 1 replaces the playing list and later pages are appended. An empty
			// or null page signals the end of the list instead of a load end. The load listener is
			// called in both cases.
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

	private void getMusicList(final OnGetMusicListListener listener) {
		// Snapshots of the shared fields, taken so that the callback can tell whether the user has
		// switched tag or restarted paging since this request left.
		final String tagName = mTag;
		final int pageNo = mPageNo;
		getMusicListAsync(mContext, mTag, mPageNo, mPageSize, new TagListener() {

			@Override
			public void onGetTagMusicList(MusicList musicList) {
				// A page of a tag or load asked for before the current one is dropped.
				if (!TextUtils.equals(tagName, mTag) || pageNo > mPageNo) {
					return;
				}
				// Only error code 50000 counts as success. Any other code goes to notifyError, and
				// a null result reports nothing at all; either way the next load asks for the
				// failed page again.
				if ((musicList != null) && (musicList.getErrorCode() == BaseObject.OK)) {
					List<Music> musics = musicList.getItems();
					if (listener != null) {
						listener.onGetMusicList(musics);
					}
					// Kept only on success, so hasMore keeps using the count from the last good
					// reply.
					mMusicList = musicList;
				} else {
					// For example, page 3 fails: mPageNo becomes 2, and the next loadMore raises
					// it back to 3.
					mPageNo = pageNo - 1;
					if (musicList != null) {
						notifyError(musicList.getErrorCode());
					}
				}
			}

			@Override
			public void onGetTagList(TagList tagList) {

			}
		});
	}

	public void getTagListAsync(final Context context, final TagListener listener) {

		// run fetches the catalog and stores it in mTagList, and onPostRun passes that stored
		// result to the listener.
		Job job = new Job() {
			TagList mTagList;

			@Override
			protected void run() {
				mTagList = getTagListSync(context);
			}

			@Override
			protected void onPostRun() {
				if (listener != null) {
					listener.onGetTagList(mTagList);
				}
			}
		};

		DataRequestThreadPool.submit(job);
	}

	public TagList getTagListSync(final Context context) {
		final String url = "http://openapi.baidu.com/rest/2.0/music/tag/catalog?";
		TagList tagList = new TagList();
		DataAcquirer<TagList> dataAcquirer = new DataAcquirer<TagList>();
		// The tag catalog request sends no parameters.
		return dataAcquirer.acquire(context, url, null, tagList);
	}

	private void getMusicListAsync(final Context context, final String tag, final int pageNo, final int pageSize,
			final TagListener listener) {
		Job job = new Job() {
			MusicList mMusicList;

			@Override
			protected void run() {
				mMusicList = getMusicListSync(context, tag, pageNo, pageSize);
			}

			@Override
			protected void onPostRun() {
				if (listener != null) {
					listener.onGetTagMusicList(mMusicList);
				}
			}
		};

		DataRequestThreadPool.submit(job);
	}

	private MusicList getMusicListSync(final Context context, final String tag, final int pageNo, final int pageSize) {
		MusicList musicList = new MusicList();
		// Bad input never reaches the network. The caller gets an empty MusicList carrying
		// ERROR_INVALID_PARAMETER, which the callback treats as a failure. Page 0 passes this
		// check.
		if (TextUtil.isEmpty(tag) || pageNo < 0 || pageSize <= 0) {
			musicList.setErrorCode(BaseObject.ERROR_INVALID_PARAMETER);
			return musicList;
		}

		final String url = "http://openapi.baidu.com/rest/2.0/music/tag/songlist?";

		HashMap<String, String> params = new HashMap<String, String>();
		// The tag name is sent as given, with page number and size, as query parameters.
		params.put("tagname", String.valueOf(tag));
		params.put("page_no", String.valueOf(pageNo));
		params.put("page_size", String.valueOf(pageSize));
		DataAcquirer<MusicList> dataAcquirer = new DataAcquirer<MusicList>();
		return dataAcquirer.acquire(context, url, params, musicList);
	}

	/**
	 * Installed by loadTag so that playback advances by itself when a track ends.
	 */
	StreamPlayer.OnCompletionListener mCompletionListener = new StreamPlayer.OnCompletionListener() {

		@Override
		public void onCompletion() {
			playNext();
		}
	};
}
