/*
 * Fetches radio data from an online REST API and feeds channel songs into the inherited playing
 * list. playChannel sets the channel id and resets paging. loadData then goes through
 * getMusicList, which picks one of four sources by mChannelType: public channel, artist channel,
 * private radio or favourite songs. Each source has a blocking method that builds the request for
 * DataAcquirer, and an async wrapper that runs it in a Job on DataRequestThreadPool and reports
 * through RadioListener or ServRadioListener. Results reach mGetMusicListListener, while hasMore
 * compares the stored channel's song count with the list size. mChannelType is read on each load,
 * so setChannelType should come before playChannel.
 */
package com.baidu.music.onlinedata;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.music.SDKEngine;
import com.baidu.music.helper.DataAcquirer;
import com.baidu.music.helper.MusicHelper;
import com.baidu.music.manager.DataRequestThreadPool;
import com.baidu.music.manager.Job;
import com.baidu.music.model.BaseObject;
import com.baidu.music.model.Channel;
import com.baidu.music.model.Music;
import com.baidu.music.model.RadioList;
import com.baidu.music.model.ServRadio;
import com.baidu.music.oauth.OAuthHelper;
import com.baidu.music.player.StreamPlayer;
import com.baidu.music.util.LogUtil;

import java.util.HashMap;
import java.util.List;

/**
 * 功能: 电台数据的获取和管理 1. 电台频道的数据 2. 私人频道 3. 艺术家频道
 */
public class RadioManager extends PlayinglistManager {

	private static final String TAG = RadioManager.class.getSimpleName();

	/**
	 * Single shared instance, created lazily by getRadioInstance.
	 */
	private static RadioManager instance;

	/**
	 * 30 minutes in milliseconds.
	 */
	private static final long CACHE_VAILD_TIME = 30 * 60 * 1000;
	/**
	 * Cache lifetime passed to DataAcquirer by every request here except getRadioListSync, which
	 * passes none.
	 */
	private static final long CACHE_TIME_ONE_SECOND = 1 * 1000;
	/**
	 * Channel name sent as ch_name by radioAction.
	 */
	private final String servName = "private";

	/**
	 * Values for the action argument of radioAction and radioPlayAction, sent as action_no.
	 */
	public static final String RADIO_PLAYACTION_ADDFAVORIVATE = "4";
	public static final String RADIO_PLAYACTION_CANCELFAVORIVATE = "5";

	// <!--type :0-补充播放列表，1（不再播放），2（播放下一首）-->
	public static final String RADIO_PLAYACTION_PLAY_NEXT = "2";
	/**
	 * Used for every request, even those that take their own context; that passed context serves
	 * only the token check in isValid.
	 */
	private Context mContext;

	/**
	 * Values for mChannelType that select the data source in getMusicList; any other value makes
	 * getMusicList send nothing.
	 */
	public static final int CHANNEL_TYPE_PUBLIC = 1;
	public static final int CHANNEL_TYPE_ARTIST = 2;
	public static final int CHANNEL_TYPE_PRIVATE = 3;
	public static final int CHANNEL_TYPE_FAVORIVATE = 4;
	private String mChannelId;
	/**
	 * Last channel page received from a public or artist source; hasMore reads its song count.
	 */
	private Channel mChannel;
	/**
	 * 1-based page of the current channel: reset by playChannel, raised by loadMore, and lowered
	 * after a failed load.
	 */
	private int mPageNo = 1;
	private int mPageSize = 50;

	private int mChannelType = CHANNEL_TYPE_PUBLIC; // default public

	/**
	 * Lazy singleton with double-checked locking on the class. Once an instance exists, later
	 * context arguments are ignored.
	 */
	protected static RadioManager getRadioInstance(Context context) {
		if (instance != null) {
			return instance;
		} else {
			synchronized (RadioManager.class) {
				if (instance == null) {
					instance = new RadioManager(context);
				}
			}
		}

		return instance;
	}

	private RadioManager(Context context) {
		super(context);
		mContext = context;
		LogUtil.i("PlayinglistManager",
				"getRadioInstance..isPlaying = " + isPlaying());
	}

	/**
	 * Takes effect on the next load; the channel id and page are not reset here.
	 */
	public void setChannelType(int type) {
		mChannelType = type;
	}

	/**
	 * 播放频道
	 * 
	 * @param channelId
	 */
	public void playChannel(String channelId) {
		mChannelId = channelId;
		// Starting a channel always begins at page 1, so its first result replaces the playing
		// list.
		mPageNo = 1;

		mMusicType = MusicListType.play;

		setmCompletionListener(mCompletionListener);
		loadData();
		// Passes business id "7" with the channel id to the parent's ad setting, after the first
		// request has been queued.
		setAdListenTypeAndId("7", channelId);
	}

	@Override
	public void setAdListenTypeAndId(String adBussinessid, String adTypeId) {
		super.setAdListenTypeAndId(adBussinessid, adTypeId);
	}

	private void loadData() {
		LogUtil.i(TAG, "PageNum = " + mPageNo + "...");
		getMusicList(mGetMusicListListener);
	}

	/**
	 * Gets items from whichever source getMusicList chose. A null or empty batch ends the list.
	 * Otherwise page 1 replaces the playing list, later pages append, and notifyLoadEnd follows.
	 */
	private OnGetMusicListListener mGetMusicListListener = new OnGetMusicListListener() {

		@Override
		public void onGetMusicList(List<Music> musiclist) {
			if (musiclist == null || musiclist.isEmpty()) {
				notifyPlayListEnd();
			} else {
				// Private and favourite requests ignore paging, yet loadMore still raises mPageNo,
				// so the batch that the repeated request returns is appended rather than replacing
				// the list.
				if (mPageNo == 1) {
					setPlayList(musiclist);
				} else {
					addPlayList(musiclist);
				}

				notifyLoadEnd();
			}
		}

	};

	/**
	 * 按频道类型获取歌曲列表。
	 */
	private void getMusicList(final OnGetMusicListListener listener) {
		// Dispatches on mChannelType. Only public and artist channels are paged by mPageNo and
		// store mChannel, which hasMore depends on. Private and favourite requests carry no paging
		// parameters. A null result from any source is dropped without notifyError. A response
		// for a channel or load asked for before the current one is dropped, and after a failure
		// the next load asks for the failed page again.
		final String channelId = mChannelId;
		// Snapshot of the channel id and page for the staleness check in each callback below.
		final int pageNo = mPageNo;
		if (mChannelType == CHANNEL_TYPE_PUBLIC) {
			getPublicChannelAsync(mChannelId, mPageNo, mPageSize,
					new RadioListener() {
						@Override
						public void onGetRadioList(RadioList info) {
							System.out.println();
						}

						@Override
						public void onGetPublicChannel(Channel info) {
							if (!TextUtils.equals(channelId, mChannelId) || pageNo > mPageNo) {
								return;
							}
							if (info != null && info.getErrorCode() == BaseObject.OK) {
								List<Music> musics = info.getItems();
								if (listener != null) {
									listener.onGetMusicList(musics);
								}
								// Stored only after the listener has run, so anything reached from
								// that call still sees the previous channel object.
								mChannel = info;
							} else {
								mPageNo = pageNo - 1;
								if (info != null) {
									notifyError(info.getErrorCode());
								}
							}
						}

						@Override
						public void onGetArtistChannel(Channel info) {

						}
					});
		} else if (mChannelType == CHANNEL_TYPE_ARTIST) {
			// This wrapper takes the page size before the page number, the reverse of
			// getPublicChannelAsync.
			getArtistChannelAsync(mChannelId, mPageSize, mPageNo,
					new RadioListener() {
						@Override
						public void onGetRadioList(RadioList info) {
						}

						@Override
						public void onGetPublicChannel(Channel info) {
						}

						@Override
						public void onGetArtistChannel(Channel info) {
							if (!TextUtils.equals(channelId, mChannelId) || pageNo > mPageNo) {
								return;
							}
							if (info != null && info.getErrorCode() == BaseObject.OK) {
								List<Music> musics = info.getItems();
								if (listener != null) {
									listener.onGetMusicList(musics);
								}
								mChannel = info;
							} else {
								mPageNo = pageNo - 1;
								if (info != null) {
									notifyError(info.getErrorCode());
								}
							}
						}
					});
		} else if (mChannelType == CHANNEL_TYPE_PRIVATE) {
			// The private radio request carries no channel id or page. The snapshot check still
			// applies, so a channel switch during the request drops the result.
			getServRadioAsync(mContext, new ServRadioListener() {

				@Override
				public void onGetServRadio(ServRadio info) {
					if (!TextUtils.equals(channelId, mChannelId) || pageNo > mPageNo) {
						return;
					}
					if (info != null && info.getErrorCode() == BaseObject.OK) {
						List<Music> musics = info.getItems();
						if (listener != null) {
							listener.onGetMusicList(musics);
						}
					} else {
						mPageNo = pageNo - 1;
						if (info != null) {
							notifyError(info.getErrorCode());
						}
					}
				}

				@Override
				public void onGetFavorivateRadio(ServRadio info) {
				}

				@Override
				public void onRadioAction(ServRadio result) {
				}
			});
		} else if (mChannelType == CHANNEL_TYPE_FAVORIVATE) {
			// Like the private branch, this sends no channel id or page and never updates
			// mChannel, so hasMore stays false for it.
			getFavorivateRadioAsync(mContext, new ServRadioListener() {

				@Override
				public void onGetServRadio(ServRadio info) {
				}

				@Override
				public void onGetFavorivateRadio(ServRadio info) {
					if (!TextUtils.equals(channelId, mChannelId) || pageNo > mPageNo) {
						return;
					}
					if (info != null && info.getErrorCode() == BaseObject.OK) {
						List<Music> musics = info.getItems();
						if (listener != null) {
							listener.onGetMusicList(musics);
						}
					} else {
						mPageNo = pageNo - 1;
						if (info != null) {
							notifyError(info.getErrorCode());
						}
					}
				}

				@Override
				public void onRadioAction(ServRadio result) {
				}
			});
		}
	}

	@Override
	public void loadMore() {
		LogUtil.i("PlayinglistManager", "radio ...loadMore.....");
		mPageNo++;
		loadData();
	}

	@Override
	protected boolean hasMore() {
		boolean ret = false;
		if (mChannel != null && !TextUtils.isEmpty(mChannelId)
				&& getCurrentList() != null) {
			if (mChannelType != CHANNEL_TYPE_FAVORIVATE
					&& mChannelType != CHANNEL_TYPE_PRIVATE) {
				int total = Integer.parseInt(mChannel.mMusicCount);
				int loaded = getCurrentList().size();

				ret = total > loaded;
			}
		}

		return ret;
	}

	/**
	 * 获取电台分类信息
	 * 
	 * @return 电台分类信息对象
	 */
	public RadioList getRadioListSync() {
		// Fetches the radio catalogue with no parameters and without the one-second cache
		// argument.
		String url = "http://openapi.baidu.com/rest/2.0/music/radio/catalog?";

		RadioList radioList = new RadioList();
		DataAcquirer<RadioList> acquire = new DataAcquirer<RadioList>();
		return acquire.acquire(mContext, url, null, radioList);
	}

	/**
	 * 获取电台分类信息
	 * 
	 * @param listener
	 *            电台分类信息数据
	 */
	public void getRadioListAsync(final RadioListener listener) {
		// run fills the field on a pool thread, and onPostRun hands it to the listener afterwards.
		Job job = new Job() {
			RadioList mRadioList;

			@Override
			protected void run() {
				mRadioList = getRadioListSync();
			}

			@Override
			protected void onPostRun() {
				if (null != listener) {
					listener.onGetRadioList(mRadioList);
				}
			}
		};
		DataRequestThreadPool.submit(job);
	}

	/**
	 * 功能：返回一个公开频道对象，其中包含一些基本信息和该频道的播放列表内容
	 * 
	 * @param channelId
	 *            : 电台ID
	 * @param pageNo
	 *            : 请求的页码
	 * @param pageSize
	 *            : 分页大小
	 * @return Channel
	 * */
	private Channel getPublicChannelSync(String channelId, int pageNo,
			int pageSize) {
		Channel channel = new Channel();

		// A negative page or a non-positive size returns ERROR_INVALID_PARAMETER without a
		// request.
		if (pageNo < 0 || pageSize <= 0) {
			channel.setErrorCode(BaseObject.ERROR_INVALID_PARAMETER);
			return channel;
		}

		String url = "http://openapi.baidu.com/rest/2.0/music/radio/songlist?";
		pageSize = MusicHelper.getPageSize(pageSize);

		HashMap<String, String> params = new HashMap<String, String>();
		// String.valueOf sends a null channel id as the text "null".
		params.put("channelid", String.valueOf(channelId));
		params.put("page_no", String.valueOf(pageNo));
		params.put("page_size", String.valueOf(pageSize));

		DataAcquirer<Channel> acquire = new DataAcquirer<Channel>();
		return acquire.acquire(mContext, url, params, channel,
				CACHE_TIME_ONE_SECOND);
	}

	/**
	 * 功能：返回一个公开频道对象，其中包含一些基本信息和该频道的播放列表内容
	 * 
	 * @param channelId
	 *            : 电台ID
	 * @param pageNo
	 *            : 请求的页码
	 * @param pageSize
	 *            : 分页大小
	 * @param listener
	 *            : 返回数据监听
	 * */
	private void getPublicChannelAsync(final String channelId,
			final int pageNo, final int pageSize, final RadioListener listener) {
		Job job = new Job() {
			// This Job field is separate from the manager's mChannel; only the callback in
			// getMusicList stores a result there.
			Channel mChannel;

			@Override
			protected void run() {
				mChannel = getPublicChannelSync(channelId, pageNo, pageSize);
			}

			@Override
			protected void onPostRun() {
				if (listener != null) {
					listener.onGetPublicChannel(mChannel);
				}

			}

		};

		DataRequestThreadPool.submit(job);
	}

	/**
	 * 功能：返回一个艺术家频道对象，其中包含一些基本信息和该频道的播放列表内容
	 * 
	 * @param channelId
	 *            : 电台ID
	 * @param pageNo
	 *            : 请求的页码
	 * @param pageSize
	 *            : 分页大小
	 * @return Channel
	 * */
	private Channel getArtistChannelSync(String channelId, int pageSize,
			int pageNo) {
		Channel channel = new Channel();

		// Same argument checks as the public channel. The channel id is sent as artist_id.
		if (pageNo < 0 || pageSize <= 0) {
			channel.setErrorCode(BaseObject.ERROR_INVALID_PARAMETER);
			return channel;
		}
		String url = "http://openapi.baidu.com/rest/2.0/music/radio/artistsonglist?";
		pageSize = MusicHelper.getPageSize(pageSize);

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("artist_id", String.valueOf(channelId));
		params.put("page_no", String.valueOf(pageNo));
		params.put("page_size", String.valueOf(pageSize));

		DataAcquirer<Channel> acquire = new DataAcquirer<Channel>();
		return acquire.acquire(mContext, url, params, channel,
				CACHE_TIME_ONE_SECOND);
	}

	/**
	 * 功能：返回一个艺术家频道对象，其中包含一些基本信息和该频道的播放列表内容
	 * 
	 * @param channelId
	 *            : 电台ID
	 * @param pageNo
	 *            : 请求的页码
	 * @param pageSize
	 *            : 分页大小
	 * @param listener
	 *            : 返回数据监听
	 * */
	private void getArtistChannelAsync(final String channelId,
			final int pageSize, final int pageNo, final RadioListener listener) {
		Job job = new Job() {
			// As in getPublicChannelAsync, this field is local to the Job and does not touch the
			// manager's mChannel.
			Channel mChannel;

			@Override
			protected void run() {
				mChannel = getArtistChannelSync(channelId, pageSize, pageNo);
			}

			@Override
			protected void onPostRun() {
				if (listener != null) {
					listener.onGetArtistChannel(mChannel);
				}

			}

		};

		DataRequestThreadPool.submit(job);
	}

	/**
	 * When the token check fails, returns an object with error code -1000 and sends no request;
	 * getMusicList then passes that code to notifyError.
	 */
	private ServRadio getServRadio(Context context) {
		ServRadio songinfo = new ServRadio();

		if (!isValid(context)) {
			songinfo.setErrorCode(-1000);
			return songinfo;
		}

		// The requests that need a user token use https, while the catalogue and channel requests
		// use http.
		String url = "https://openapi.baidu.com/rest/2.0/music/radio/serv?";

		DataAcquirer<ServRadio> acquire = new DataAcquirer<ServRadio>();
		return acquire.acquire(mContext, url, null, songinfo,
				CACHE_TIME_ONE_SECOND, 3);
	}

	private void getServRadioAsync(final Context context,
			final ServRadioListener listener) {
		Job job = new Job() {

			ServRadio mSongInfo;

			@Override
			protected void run() {
				mSongInfo = getServRadio(context);
			}

			@Override
			protected void onPostRun() {
				if (listener != null) {
					listener.onGetServRadio(mSongInfo);
				}
			}

		};

		DataRequestThreadPool.submit(job);
	}

	/**
	 * Same token check and -1000 result as getServRadio; this source carries no parameters.
	 */
	private ServRadio getFavorivateRadio(Context context) {
		ServRadio songInfo = new ServRadio();

		if (!isValid(context)) {
			songInfo.setErrorCode(-1000);
			return songInfo;
		}

		String url = "https://openapi.baidu.com/rest/2.0/music/radio/getFavoriteSong?";
		DataAcquirer<ServRadio> acquire = new DataAcquirer<ServRadio>();
		return acquire.acquire(mContext, url, null, songInfo,
				CACHE_TIME_ONE_SECOND, 3);
	}

	private void getFavorivateRadioAsync(final Context context,
			final ServRadioListener listener) {
		Job job = new Job() {

			ServRadio mSongInfo;

			@Override
			protected void run() {
				mSongInfo = getFavorivateRadio(context);
			}

			@Override
			protected void onPostRun() {
				if (listener != null) {
					listener.onGetFavorivateRadio(mSongInfo);
				}
			}

		};

		DataRequestThreadPool.submit(job);
	}

	/**
	 * 功能：对私人电台中的歌曲执行操作，返回私人电台对象.
	 * 
	 * @param context
	 *            : oauth2.0专用
	 * @param songId
	 *            : 歌曲ID
	 * @param action
	 *            : 电台操作
	 */
	public ServRadio radioAction(Context context, String songId,
			String action) {
		// Sends ch_name "private", item_id songId and action_no action, for example
		// RADIO_PLAYACTION_ADDFAVORIVATE. It fails early with -1000 when the token check fails.
		ServRadio songInfo = new ServRadio();

		if (!isValid(context)) {
			songInfo.setErrorCode(-1000);
			return songInfo;
		}

		String url = "https://openapi.baidu.com/rest/2.0/music/radio/playAction?";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("ch_name", servName);
		params.put("item_id", songId);
		params.put("action_no", action);

		DataAcquirer<ServRadio> acquire = new DataAcquirer<ServRadio>();
		return acquire.acquire(mContext, url, params, songInfo,
				CACHE_TIME_ONE_SECOND, 3);
	}

	/**
	 * 功能：异步对私人电台中的歌曲执行操作.
	 * 
	 * @param context
	 *            : oauth2.0专用
	 * @param songId
	 *            : 歌曲ID
	 * @param action
	 *            : 电台操作
	 * @param listener
	 *            :返回数据
	 */
	public void radioPlayAction(final Context context, final String songId,
			final String action, final ServRadioListener listener) {
		// Runs radioAction on a pool thread and reports through onRadioAction; the other
		// ServRadioListener methods are not called.
		Job job = new Job() {

			ServRadio mSongInfo;

			@Override
			protected void run() {
				mSongInfo = radioAction(context, songId, action);
			}

			@Override
			protected void onPostRun() {
				if (listener != null) {
					listener.onRadioAction(mSongInfo);
				}
			}

		};

		DataRequestThreadPool.submit(job);
	}

	/**
	 * Each async method calls only its own callback here, so implementers, such as those in
	 * getMusicList, leave the others empty.
	 */
	public interface RadioListener {
		/**
		 * 单个电台分类信息接口
		 * 
		 * @param radioList
		 *            电台分类信息
		 */
		public void onGetRadioList(RadioList radioList);

		/**
		 * 公开 频道回调
		 * 
		 * @param channel
		 */
		public void onGetPublicChannel(Channel channel);

		/**
		 * 艺术家频道回调
		 * 
		 * @param channel
		 */
		public void onGetArtistChannel(Channel channel);
	}

	/**
	 * getServRadioAsync, getFavorivateRadioAsync and radioPlayAction each call only their matching
	 * method of this interface.
	 */
	public interface ServRadioListener {

		/**
		 * 私人频道回调
		 * 
		 * @param radio
		 */
		public void onGetServRadio(ServRadio radio);

		/**
		 * 红心歌曲回调
		 * 
		 * @param radio
		 */
		public void onGetFavorivateRadio(ServRadio radio);

		/**
		 * 电台操作回调
		 * 
		 * @param radio
		 */
		public void onRadioAction(ServRadio radio);
	}

	/**
	 * 播放完成监听，播放下一首
	 */
	StreamPlayer.OnCompletionListener mCompletionListener = new StreamPlayer.OnCompletionListener() {

		@Override
		public void onCompletion() {
			LogUtil.i("PlayinglistManager", "onCompletion...");
			playNext();
		}
	};

	/**
	 * 判断 token 是否有效，无效时通知账号 token 失效
	 * 
	 * @param context
	 * @return true -> 有效 , false -> 无效
	 */
	private boolean isValid(Context context) {
		// A validate result of zero or below counts as invalid. The SDK interface is then told
		// that the account token is invalid before false is returned.
		if (OAuthHelper.validate(context, "user_implicit_grant_token") <= 0l) {
			SDKEngine.getInstance().getInterface().onAccountTokenInvalid();
			return false;
		}

		return true;
	}
}
