/*
 * Loads the songs of one topic (an official list named by a code) from the online music API, page
 * by page, into the inherited playing list. It can also fetch the paged list of topics. playTopic
 * and loadTopic record the topic name, reset to page 1, request data and set the ad listen type.
 * getMusicList submits a Job through getTopicAsync. getTopicSync reads mPageNo and mPageSize
 * directly from the instance when the job runs. The callback drops stale replies, rolls back the
 * page on failure, and hands the songs to mGetMusicListListener, which replaces or extends the
 * list.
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
import com.baidu.music.model.Topic;
import com.baidu.music.model.TopicList;
import com.baidu.music.player.StreamPlayer;
import com.baidu.utils.TextUtil;

import java.util.HashMap;
import java.util.List;

public class TopicManager extends PlayinglistManager {
	private static volatile TopicManager instance;
	private int mPageNo = 1;
	private int mPageSize = 50;
	private String mTopicName;

	public interface TopicListener {
		public void onGetTopicList(TopicList topicList);

		public void onGetTopic(Topic topic);
	}

	protected TopicManager(Context ctx) {
		super(ctx);
		mContext = ctx;
	}

	/**
	 * Double-checked singleton on a volatile field. The Context from the first call is the one
	 * kept.
	 */
	protected static TopicManager getTopicManagerInstance(Context context) {
		if (instance != null) {
			return instance;
		}

		synchronized (TopicManager.class) {
			if (instance == null) {
				instance = new TopicManager(context);
			}
		}

		return instance;
	}

	/** 播放主题歌曲列表 **/
	public void playTopic(String topicName) {
		loadTopic(topicName, MusicListType.play);
	}

	/** 加载主题歌曲列表 **/
	public void loadTopic(String topicName) {
		loadTopic(topicName, MusicListType.load);
	}

	/**
	 * The name and page are set before loadData so the request and its snapshot see them. The ad
	 * listen id is the topic name, set after the request is submitted.
	 */
	private void loadTopic(String topicName, MusicListType musicType) {
		mTopicName = topicName;
		mPageNo = 1;
		mMusicType = musicType;
		setmCompletionListener(mCompletionListener);
		loadData();
		setAdListenTypeAndId("5", topicName);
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

	/** 得到主题列表数据 **/
	public void getTopicListAsync(final Context context, final int pageNo, final int pageSize,
			final TopicListener listener) {

		Job job = new Job() {
			TopicList mTopicList;

			@Override
			protected void run() {
				mTopicList = getTopicListSync(context, pageNo, pageSize);
			}

			@Override
			protected void onPostRun() {
				if (listener != null) {
					listener.onGetTopicList(mTopicList);
				}
			}
		};

		DataRequestThreadPool.submit(job);
	}

	/**
	 * Only the paging arguments are checked; a negative page or non-positive size returns
	 * ERROR_INVALID_PARAMETER without a request. The size sent is the value
	 * MusicHelper.getPageSize returns.
	 */
	public TopicList getTopicListSync(final Context context, final int pageNo, final int pageSize) {
		TopicList topicList = new TopicList();
		if (pageNo < 0 || pageSize <= 0) {
			topicList.setErrorCode(BaseObject.ERROR_INVALID_PARAMETER);
			return topicList;
		}

		final String url = "http://openapi.baidu.com/rest/2.0/music/officialdiy/diylist?";
		int size = MusicHelper.getPageSize(pageSize);

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("page_no", String.valueOf(pageNo));
		params.put("page_size", String.valueOf(size));
		DataAcquirer<TopicList> dataAcquirer = new DataAcquirer<TopicList>();
		return dataAcquirer.acquire(context, url, params, topicList);
	}

	private void getTopicAsync(final String topicName, final TopicListener listener) {

		Job job = new Job() {
			Topic mTopic;

			@Override
			protected void run() {
				// Only the topic name is passed in. The page number and size come from the
				// instance fields inside getTopicSync.
				mTopic = getTopicSync(mContext, topicName);
			}

			@Override
			protected void onPostRun() {
				if (listener != null) {
					listener.onGetTopic(mTopic);
				}
			}
		};

		DataRequestThreadPool.submit(job);
	}

	private Topic getTopicSync(final Context context, final String topicName) {

		Topic topic = new Topic();
		if (TextUtil.isEmpty(topicName)) {
			topic.setErrorCode(BaseObject.ERROR_INVALID_PARAMETER);
			return topic;
		}

		final String url = "http://openapi.baidu.com/rest/2.0/music/officialdiy/songlist?";
		// The adjusted size is written back into mPageSize, so every later request starts from the
		// already-adjusted value.
		mPageSize = MusicHelper.getPageSize(mPageSize);

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("code", topicName);
		// The page number is the live field at the moment the job runs, not the snapshot taken in
		// getMusicList.
		params.put("page_no", String.valueOf(mPageNo));
		params.put("page_size", String.valueOf(mPageSize));
		DataAcquirer<Topic> dataAcquirer = new DataAcquirer<Topic>();
		return dataAcquirer.acquire(context, url, params, topic);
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
		// Snapshots compared in onGetTopic to spot a reply that belongs to an earlier topic or to
		// a later page request.
		final String topicName = mTopicName;
		final int pageNo = mPageNo;
		getTopicAsync(mTopicName, new TopicListener() {

			@Override
			public void onGetTopicList(TopicList topicList) {

			}

			@Override
			public void onGetTopic(Topic topic) {
				// A page of a topic or load asked for before the current one is dropped.
				if (!TextUtils.equals(topicName, mTopicName) || pageNo > mPageNo) {
					return;
				}
				// Only 50000 counts as success. Other codes go to notifyError, and a null topic
				// reports nothing; either way the next load asks for the failed page again.
				if (topic != null && topic.getErrorCode() == BaseObject.OK) {
					// The songs come from the topic's mItems. Unlike the other managers, no reply
					// object is kept in a field.
					List<Music> musics = topic.mItems;
					if (listener != null) {
						listener.onGetMusicList(musics);
					}
				} else {
					// Same rollback as the other managers. A failed page 4 leaves mPageNo at 3, so
					// the next loadMore asks for page 4 again.
					mPageNo = pageNo - 1;
					if (topic != null) {
						notifyError(topic.getErrorCode());
					}
				}
			}
		});
	}

	/**
	 * Installed on each topic load so that the end of one track starts the next.
	 */
	StreamPlayer.OnCompletionListener mCompletionListener = new StreamPlayer.OnCompletionListener() {
		@Override
		public void onCompletion() {
			playNext();
		}
	};

}
