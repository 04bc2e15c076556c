/*
 * Manages the user's cloud favorites and songlists through the music open API, and plays a cloud
 * songlist page by page. Each synchronous method checks its arguments, sends one request through
 * DataAcquirer and returns the model, its error code or, for isInClound, the favorite flag. Each
 * asynchronous overload first checks the user token with isValid. It then runs the synchronous
 * method in a Job on DataRequestThreadPool and hands the result to a CloundInterface listener in
 * onPostRun. Playback state is shared through mSonglistId, mPageNo and mSongList: loadSonglist
 * resets them and fetches page 1, loadMore fetches the next page, and the completion listener
 * advances tracks with playNext.
 */
package com.baidu.music.onlinedata;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.music.SDKEngine;
import com.baidu.music.helper.DataAcquirer;
import com.baidu.music.log.OnlineDataLog;
import com.baidu.music.manager.DataRequestThreadPool;
import com.baidu.music.manager.Job;
import com.baidu.music.model.BaseObject;
import com.baidu.music.model.Music;
import com.baidu.music.model.MusicList;
import com.baidu.music.model.Songlist;
import com.baidu.music.model.SonglistList;
import com.baidu.music.model.VirtualObject;
import com.baidu.music.oauth.OAuthHelper;
import com.baidu.music.player.StreamPlayer;
import com.baidu.utils.TextUtil;

import java.util.HashMap;
import java.util.List;

/**
 * 云平台相关的管理类
 */
public class CloundManager extends PlayinglistManager {

	/**
	 * Cache validity that the read methods hand to DataAcquirer when the caller passes useCache
	 * true; otherwise they pass 0L, as do all methods that have no useCache flag.
	 */
	private static final long VALID_TIME = 10000L;
	
	/**
	 * Context from the first getCloundInstance call; the songlist playback path uses it for its
	 * page requests.
	 */
	private Context mContext;
	
	private static CloundManager instance;
	/**
	 * Receives the favorite and unfavorite action logs, which are sent before the add and delete
	 * requests.
	 */
	private OnlineDataLog mOnlineDataLog;

	protected CloundManager(Context context) {
		super(context);
		mContext = context;
		mOnlineDataLog = OnlineDataLog.createInstance(context);
	}
	
	/**
	 * Double-checked singleton: only the first call constructs the manager, so the Context given
	 * then is kept and later arguments are ignored.
	 */
	protected static CloundManager getCloundInstance(Context context) {
		if (instance != null) {
			return instance;
		}
		synchronized (CloundManager.class) {
			if (instance == null) {
				instance = new CloundManager(context);
			}
		}
		return instance;
	}

	/**
	 * 1-based page of the playing songlist; loadSonglist resets it to 1, loadMore raises it, and a
	 * failed page request steps it back by one.
	 */
	private int mPageNo = 1;
	/**
	 * Number of songs requested per page while playing a songlist.
	 */
	private int mPageSize = 5;
	/**
	 * Last songlist page that loaded successfully; hasMore reads the total song count from it.
	 */
	private Songlist mSongList;

	// 播放一个songlist
	public void playSonglist(String songlistId) {
		loadSonglist(songlistId, MusicListType.play);
	}

	public void loadSonglist(String songlistId) {
		loadSonglist(songlistId, MusicListType.load);
	}

	/** 云盘歌单 */
	private String mSonglistId;

	/**
	 * The id and page are reset before loadData, so getMusicList asks for page 1 of the new list
	 * and its callback treats the reply as current. mMusicType records whether the caller asked to
	 * play or only to load.
	 */
	private void loadSonglist(String songlistId, MusicListType type) {
		mSonglistId = songlistId;
		mPageNo = 1;
		mMusicType = type;
		// Registers mCompletionListener, so each finished track advances with playNext.
		setmCompletionListener(mCompletionListener);// 设置播放接口
		loadData();
		setAdListenTypeAndId("10", songlistId);
	}

	/**
	 * Only forwards to PlayinglistManager.
	 */
	@Override
	public void setAdListenTypeAndId(String type, String typeId) {
		super.setAdListenTypeAndId(type, typeId);
	}
	
	private void loadData() {
		getMusicList(mGetMusicListListener);
	}

	/**
	 * Turns each delivered page into the playing list: page 1 replaces it, later pages append, and
	 * a null or empty page marks the end of the list. The raw list, even when null or empty, is
	 * then passed encoded to any mOnLoadMusicListListener.
	 */
	private OnGetMusicListListener mGetMusicListListener = new OnGetMusicListListener() {

		@Override
		public void onGetMusicList(List<Music> musiclist) {
			if (musiclist != null && !musiclist.isEmpty()) {
				// mPageNo 1 means a fresh loadSonglist, so the old playing list is replaced
				// instead of extended.
				if (mPageNo == 1) {
					setPlayList(musiclist);
				} else {
					addPlayList(musiclist);
				}
				notifyLoadEnd();
			} else {
				// A null or empty page is how the end of the songlist is detected.
				notifyPlayListEnd();
			}

			if (mOnLoadMusicListListener != null) {
				mOnLoadMusicListListener.onLoadMusicList(enCodeMusicList(musiclist));
			}
		}
	};

	/**
	 * Snapshots the songlist id and page at request time, so the asynchronous reply can be
	 * compared with the state that is current when it arrives.
	 */
	private void getMusicList(final OnGetMusicListListener listener) {
		final String songlistId = mSonglistId;
		final int pageNo = mPageNo;
		// Pages are always fetched without the cache (useCache false), mPageSize songs at a time.
		getSonglistDetailAsync(mContext, mSonglistId, mPageNo, mPageSize, false, new CloundInterface.onGetSonglistDetailListener() {

			@Override
			public void onGetSonglistDetail(Songlist songlist, int errorCode) {
				// A page of a songlist or load asked for before the current one is dropped.
				if (!TextUtils.equals(songlistId, mSonglistId) || pageNo > mPageNo) {
					return;
				}
				// 50000 表示请求成功
				if (songlist != null && songlist.getErrorCode() == BaseObject.OK) {
					// Only a reply whose own error code is OK reaches the listener; mSongList
					// keeps it so that hasMore knows the total.
					List<Music> musics = songlist.getSongs();
					if (listener != null) {
						listener.onGetMusicList(musics);
					}
					mSongList = songlist;
				} else {
					// The next load asks for the failed page again.
					mPageNo = pageNo - 1;
					// A null reply only rolls the page back; no error is reported for it.
					if (songlist != null) {
						notifyError(songlist.getErrorCode());
					}
				}
			}

		});
	}

	@Override
	public void loadMore() {
		// The page number is advanced before the request, so loadData() fetches the next page of
		// the songlist chosen in loadSonglist (after a failed page, that page again).
		mPageNo++;
		loadData();
	}

	/**
	 * Compares the server's total count with the songs already in the playing list. For example, a
	 * count of 12 gives true against a current list of 10 songs and false against 12. With no page
	 * loaded yet, or no current list, the result is false.
	 */
	@Override
	protected boolean hasMore() {
		if (mSongList == null || getCurrentList() == null) {
			return false;
		}
		return mSongList.getCount() > getCurrentList().size();
	}

	/**
	 * 删除云盘中的歌曲
	 */
	public int delCloundSong(Context context, String ids) {
		VirtualObject obj = new VirtualObject();
		// An empty id string fails locally with ERROR_INVALID_PARAMETER, and no log or request is
		// sent.
		if (TextUtil.isEmpty(ids)) {
			obj.setErrorCode(BaseObject.ERROR_INVALID_PARAMETER);
			return obj.getErrorCode();
		}
		// Ids are trimmed with TextUtil.trimStrs before both the log and the request. Unlike
		// addCloundSong, no 100-id limit applies here.
		ids = TextUtil.trimStrs(ids);

		// 日志
		mOnlineDataLog.sendUnfavoriteActionLog(ids);

		String url = "https://openapi.baidu.com/rest/2.0/music/favorite/delSongFavorite?";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("songId", ids);

		// Deletion never uses the cache (0L); the caller receives only the error code of the
		// result model.
		obj = new DataAcquirer<VirtualObject>().acquire(context, url, params, obj, 0L, 3);
		return obj.getErrorCode();
	}

	/**
	 * 删除云盘中的歌曲，异步
	 * 
	 * @param context
	 * @param ids
	 * @param listener
	 */
	public void delCloundSong(final Context context, final String ids, final CloundInterface.onCloundSongDelListener listener) {
        // With an invalid token the call returns at once and the listener is never called; isValid
        // has already told the host.
        if(!isValid(context)) {
            return;
        }
		// run() makes the blocking request on the pool and stores the code; onPostRun then hands
		// it to the listener with the ids exactly as passed in, untrimmed.
		Job job = new Job() {
			int code;

			@Override
			protected void run() {
				code = delCloundSong(context, ids);
			}

			protected void onPostRun() {
				if (listener != null) {
					listener.onCloundSongDel(ids, code);
				}
			}
		};
		DataRequestThreadPool.submit(job);
	}
	
	/**
	 * 获取云盘中的歌曲
	 */
	public MusicList getCloundSongs(Context context, int beginNo, int count, boolean useCache) {
		MusicList musicList = new MusicList();
		// beginNo is a 1-based page number. Zero or less, or a negative count, fails locally, but
		// a count of 0 is still sent.
		if (beginNo < 1 || count < 0) {
			musicList.setErrorCode(BaseObject.ERROR_INVALID_PARAMETER);
			return musicList;
		}

		String url = "https://openapi.baidu.com/rest/2.0/music/favorite/getFavoriteSong?";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("page_no", String.valueOf(beginNo));
		params.put("page_size", String.valueOf(count));

		// useCache chooses between VALID_TIME and 0L as the validity passed to DataAcquirer.
		return new DataAcquirer<MusicList>().acquire(context,
				url, params, musicList, useCache ? VALID_TIME : 0L, 3);
	}

	/**
	 * 获取云盘中的歌曲，异步
	 * 
	 * @param context
	 * @param beginNo
	 * @param count
	 * @param useCache
	 * @param listener
	 */
	public void getCloundSongs(final Context context, final int beginNo, final int count, final boolean useCache,
			final CloundInterface.onGetCloundMusicListener listener) {
        // Same token check as the other async methods; the MusicList, including a local parameter
        // error, goes straight to the listener.
        if(!isValid(context)) {
            return;
        }
		Job job = new Job() {
			MusicList mMusicList;

			@Override
			protected void run() {
				mMusicList = getCloundSongs(context, beginNo, count, useCache);
			}

			protected void onPostRun() {
				if (listener != null) {
					listener.onGetCloundMusic(mMusicList);
				}
			}
		};
		DataRequestThreadPool.submit(job);
	}
	
	/**
	 * 获取收藏的歌曲
	 * 
	 * @param context
	 * @param pageNo
	 * @param pageSize
	 * @param useCache
	 */
	private MusicList getCollectSongs(Context context, int pageNo, int pageSize, boolean useCache) {
		// Only delegates to getCollectSongsImp.
		return getCollectSongsImp(context, pageNo, pageSize, useCache);
	}

	/**
	 * 收藏的歌曲，异步
	 * 
	 * @param context
	 * @param pageNo
	 * @param pageSize
	 * @param useCache
	 * @param listener
	 */
	private void getCollectSongsAsync(final Context context, final int pageNo, final int pageSize, final boolean useCache,
			final CloundInterface.onGetCollectSongsListener listener) {
        // Token check first, then the request runs as a Job whose onPostRun passes the MusicList
        // to onGetCollectSongs.
        if(!isValid(context)) {
            return;
        }
		Job job = new Job() {
			MusicList mMusicList;

			@Override
			protected void run() {
				mMusicList = getCollectSongs(context, pageNo, pageSize, useCache);
			}

			protected void onPostRun() {
				if (listener != null) {
					listener.onGetCollectSongs(mMusicList);
				}
			}
		};
		DataRequestThreadPool.submit(job);
	}

	/**
	 * 获取收藏的歌曲
	 * 
	 * @param context
	 * @param pageNo
	 * @param pageSize
	 * @param useCache
	 */
	private MusicList getCollectSongsImp(Context context, int pageNo, int pageSize, boolean useCache) {
		MusicList musicList = new MusicList();
		// Same paging rules as getCloundSongs, against the collect-song endpoint.
		if (pageNo < 1 || pageSize < 0) {
			musicList.setErrorCode(BaseObject.ERROR_INVALID_PARAMETER);
			return musicList;
		}

		String url = "https://openapi.baidu.com/rest/2.0/music/favorite/getcollectsong?";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("page_no", String.valueOf(pageNo));
		params.put("page_size", String.valueOf(pageSize));

		return new DataAcquirer<MusicList>().acquire(context, url, params, musicList, useCache ? VALID_TIME : 0L, 3);
	}

	/**
	 * 获取用户创建的歌单列表
	 * 
	 * @param context
	 * @param pageNo
	 * @param pageSize
	 * @param useCache
	 */
	public SonglistList getSonglistLists(Context context, int pageNo, int pageSize, boolean useCache) {
		SonglistList songlists = new SonglistList();
		if (pageNo < 1 || pageSize < 0) {
			songlists.setErrorCode(BaseObject.ERROR_INVALID_PARAMETER);
			return songlists;
		}
		// Page size is capped at 50; for example, a request for 80 is sent as 50.
		if (pageSize > 50) {
			pageSize = 50;
		}
		String url = "https://openapi.baidu.com/rest/2.0/music/favorite/getList?";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("page_no", String.valueOf(pageNo));
		params.put("page_size", String.valueOf(pageSize));

		return new DataAcquirer<SonglistList>().acquire(context, url, params, songlists, useCache ? VALID_TIME : 0L, 3);
	}

	/**
	 * 异步获取用户创建的歌单列表
	 * 
	 * @param context
	 * @param pageNo
	 * @param pageSize
	 * @param useCache
	 * @param listener
	 */
	public void getSonglistLists(final Context context, final int pageNo,final int pageSize, final boolean useCache,
			final CloundInterface.onGetSonglistListsListener listener) {
        // The SonglistList, including a local parameter error, is handed to the listener
        // unchanged.
        if(!isValid(context)) {
            return;
        }
		Job job = new Job() {
			SonglistList songlists;

			@Override
			protected void run() {
				songlists = getSonglistLists(context, pageNo, pageSize, useCache);
			}

			protected void onPostRun() {
				if (listener != null) {
					listener.onGetSonglistLists(songlists);
				}
			}
		};
		DataRequestThreadPool.submit(job);
	}

	/**
	 * 获取歌单详情
	 * 
	 * @param context
	 * @param songlistId
	 * @param pageNo
	 * @param pageSize
	 * @param useCache
	 */
	private Songlist getSonglistDetail(Context context, String songlistId, int pageNo, int pageSize, boolean useCache) {
		Songlist songlist = new Songlist();
		// Only the id is checked here; pageNo is sent without the lower-bound check that the list
		// methods apply.
		if (TextUtil.isEmpty(songlistId)) {
			songlist.setErrorCode(BaseObject.ERROR_INVALID_PARAMETER);
			return songlist;
		}

		// Same cap of 50 as getSonglistLists; the mPageSize of 5 used for playback never reaches
		// it.
		if (pageSize > 50) {
			pageSize = 50;
		}

		String url = "https://openapi.baidu.com/rest/2.0/music/favorite/getListInfo?";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("id", songlistId);
		params.put("with_song", "1");
		params.put("page_no", String.valueOf(pageNo));
		params.put("page_size", String.valueOf(pageSize));

		return new DataAcquirer<Songlist>().acquire(context, url, params, songlist, useCache ? VALID_TIME : 0L, 3);
	}

	/**
	 * 异步获取歌单详情
	 * 
	 * @param context
	 * @param songlistId
	 * @param pageNo
	 * @param pageSize
	 * @param useCache
	 * @param listener
	 */
	private void getSonglistDetailAsync(final Context context, final String songlistId, final int pageNo,
			final int pageSize, final boolean useCache, final CloundInterface.onGetSonglistDetailListener listener) {
        if(!isValid(context)) {
            return;
        }
		Job job = new Job() {
			Songlist songlist;

			@Override
			protected void run() {
				songlist = getSonglistDetail(context, songlistId, pageNo, pageSize, useCache);
			}

			protected void onPostRun() {
				if (listener != null) {
					// The listener receives the model together with its own error code, which
					// getMusicList uses to decide between delivering and rolling back.
					listener.onGetSonglistDetail(songlist, songlist.getErrorCode());
				}
			}
		};
		DataRequestThreadPool.submit(job);
	}

	/**
	 * 向用户的云平台收藏指定的单曲
	 * 
	 * @param context
	 * @param ids
	 * @return 错误码
	 */
	public int addCloundSong(Context context, String ids) {
		VirtualObject obj = new VirtualObject();
		if (TextUtil.isEmpty(ids)) {
			obj.setErrorCode(BaseObject.ERROR_INVALID_PARAMETER);
			return obj.getErrorCode();
		}
		// Trims first, then counts the comma-separated ids: 100 ids pass and 101 fail locally.
		// String.split drops trailing empty pieces, so "1,2," counts as 2.
		ids = TextUtil.trimStrs(ids);
		if (ids.split(",").length > 100) {
			obj.setErrorCode(BaseObject.ERROR_INVALID_PARAMETER);
			return obj.getErrorCode();
		}

		// 日志
		mOnlineDataLog.sendFavoriteActionLog(ids);

		// The favorite log above is sent before this request, whether or not the server accepts
		// it.
		String url = "https://openapi.baidu.com/rest/2.0/music/favorite/addSongFavorite?";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("songId", ids);

		obj = new DataAcquirer<VirtualObject>().acquire(context, url, params, obj, 0L, 3);
		return obj.getErrorCode();
	}

	/**
	 * 向用户的云平台收藏指定的单曲，异步
	 * 
	 * @param context
	 * @param ids
	 * @param listener
	 */
	public void addCloundSong(final Context context, final String ids, final CloundInterface.onCloundSongAddListener listener) {
        if(!isValid(context)) {
            return;
        }
		Job job = new Job() {
			int code;

			@Override
			protected void run() {
				code = addCloundSong(context, ids);
			}

			protected void onPostRun() {
				if (listener != null) {
					listener.onCloundSongAdd(ids, code);
				}
			}
		};
		DataRequestThreadPool.submit(job);
	}

	/**
	 * 检查用户的云平台是否收藏指定的单曲
	 * 
	 * @param context
	 * @param songIds
	 * @return 收藏状态
	 */
	public int isInClound(Context context, String songIds) {
		VirtualObject obj = new VirtualObject();
		// The ids are stored in obj.id before the request, and the method returns the isFavSong
		// field, not an error code.
		obj.id = songIds;
		if (TextUtil.isEmpty(songIds)) {
			obj.setErrorCode(BaseObject.ERROR_INVALID_PARAMETER);
			// Empty input returns whatever isFavSong a fresh VirtualObject holds; the error code
			// set above is not returned to the caller.
			return obj.isFavSong;
		}

		String url = "https://openapi.baidu.com/rest/2.0/music/favorite/isFavorite?";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("item", songIds);

		obj = new DataAcquirer<VirtualObject>().acquire(context, url, params, obj, 0L, 3);
		return obj.isFavSong;
	}

	/**
	 * 检查用户的云平台是否收藏指定的单曲，异步
	 * 
	 * @param context
	 * @param songId
	 * @param listener
	 */
	public void isInClound(Context context, final String songId, final CloundInterface.isCloundSongListener listener) {
        // The listener receives that isFavSong value in place of an error code.
        if(!isValid(context)) {
            return;
        }
		Job job = new Job() {
			int code;

			@Override
			protected void run() {
				code = isInClound(context, songId);
			}

			protected void onPostRun() {
				if (listener != null) {
					listener.isCloundSong(songId, code);
				}
			}
		};
		DataRequestThreadPool.submit(job);
	}

	/**
	 * 向用户的云平台添加songlist
	 * 
	 * @param context
	 * @param title 不超过30个字符
	 */
	public VirtualObject addSonglist(Context context, String title) {
		VirtualObject obj = new VirtualObject();
		// Titles must be 1 to 30 characters by String.length(); a 31-character title fails
		// locally.
		if (TextUtil.isEmpty(title) || title.length() > 30) {
			obj.setErrorCode(BaseObject.ERROR_INVALID_PARAMETER);
			return obj;
		}

		String url = "https://openapi.baidu.com/rest/2.0/music/favorite/addList?";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("title", title);

		obj = new DataAcquirer<VirtualObject>().acquire(context, url, params, obj, 0L, 3);
		// Returns the whole object rather than a code, so the async overload can report the new
		// songListId.
		return obj;
	}

	/**
	 * 向用户的云平台添加songlist，异步
	 * 
	 * @param context
	 * @param title
	 * @param listener
	 */
	public void addSonglist(final Context context, final String title, final CloundInterface.onAddSonglistListener listener) {
        if(!isValid(context)) {
            return;
        }
		Job job = new Job() {
			VirtualObject obj;

			@Override
			protected void run() {
				obj = addSonglist(context, title);
			}

			protected void onPostRun() {
				if (listener != null) {
					// After a local parameter error, songListId is whatever a fresh VirtualObject
					// holds.
					listener.onAddSonglist(obj.songListId, obj.getErrorCode());
				}
			}
		};
		DataRequestThreadPool.submit(job);
	}

	/**
	 * 删除指定Songlist
	 * 
	 * @param id
	 * @return 错误码
	 */
	public int delSonglist(Context context, String id) {
		VirtualObject obj = new VirtualObject();
		// An empty id fails locally; otherwise one uncached delete request is sent.
		if (TextUtil.isEmpty(id)) {
			obj.setErrorCode(BaseObject.ERROR_INVALID_PARAMETER);
			return obj.getErrorCode();
		}

		String url = "https://openapi.baidu.com/rest/2.0/music/favorite/delList?";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("id", id);

		obj = new DataAcquirer<VirtualObject>().acquire(context, url, params, obj, 0L, 3);
		return obj.getErrorCode();
	}

	/**
	 * 删除指定Songlist，异步
	 * 
	 * @param id
	 * @param listener
	 */
	public void delSonglist(final Context context, final String id, final CloundInterface.onDelSonglistListener listener) {
        if(!isValid(context)) {
            return;
        }
		Job job = new Job() {
			int code;

			@Override
			protected void run() {
				code = delSonglist(context, id);
			}

			protected void onPostRun() {
				if (listener != null) {
					listener.onDelSonglist(id, code);
				}
			}
		};
		DataRequestThreadPool.submit(job);
	}

	/**
	 * 更新指定Songlist的名字
	 * 
	 * @param context
	 * @param id
	 * @param title 不超过30个字符
	 * @return 错误码
	 */
	public int updateSonglist(Context context, String id, String title) {
		VirtualObject obj = new VirtualObject();
		// Same title rule as addSonglist, plus a non-empty id.
		if (TextUtil.isEmpty(id) || TextUtil.isEmpty(title) || title.length() > 30) {
			obj.setErrorCode(BaseObject.ERROR_INVALID_PARAMETER);
			return obj.getErrorCode();
		}

		String url = "https://openapi.baidu.com/rest/2.0/music/favorite/upList?";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("id", id);
		params.put("title", title);

		obj = new DataAcquirer<VirtualObject>().acquire(context, url, params, obj, 0L, 3);
		return obj.getErrorCode();
	}

	/**
	 * 更新指定Songlist的名字,异步
	 * 
	 * @param id
	 * @param title
	 * @param listener
	 */
	public void updateSonglist(final Context context, final String id, final String title,
			final CloundInterface.onUpdateSonglistListener listener) {
        if(!isValid(context)) {
            return;
        }
		Job job = new Job() {
			int code;

			@Override
			protected void run() {
				code = updateSonglist(context, id, title);
			}

			protected void onPostRun() {
				if (listener != null) {
					listener.onUpdateSonglistName(id, code);
				}
			}
		};
		DataRequestThreadPool.submit(job);
	}

	/**
	 * 向指定SonglistId添加歌曲
	 * 
	 * @param songlistId
	 * @param ids
	 * @return 错误码
	 */
	public int addSongToSonglist(Context context, String songlistId, String ids) {
		VirtualObject obj = new VirtualObject();
		// Unlike addCloundSong, ids are not trimmed before the 100-id check or the request.
		if (TextUtil.isEmpty(songlistId) || TextUtil.isEmpty(ids)
				|| ids.split(",").length > 100) {
			obj.setErrorCode(BaseObject.ERROR_INVALID_PARAMETER);
			return obj.getErrorCode();
		}

		String url = "https://openapi.baidu.com/rest/2.0/music/favorite/addListSong?";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("id", songlistId);
		params.put("songId", ids);

		obj = new DataAcquirer<VirtualObject>().acquire(context, url, params, obj, 0L, 3);
		return obj.getErrorCode();
	}

	/**
	 * 向指定SonglistId添加歌曲，异步
	 * 
	 * @param songlistId
	 * @param ids
	 * @param listener
	 */
	public void addSongToSonglist(final Context context, final String songlistId, final String ids,
			final CloundInterface.onAddSongToSonglistListener listener) {
        if(!isValid(context)) {
            return;
        }
		// The listener gets back the songlist id and ids it was called with, along with the code.
		Job job = new Job() {
			int code;

			@Override
			protected void run() {
				code = addSongToSonglist(context, songlistId, ids);
			}

			protected void onPostRun() {
				if (listener != null) {
					listener.onAddSongToSonglist(songlistId, ids, code);
				}
			}
		};
		DataRequestThreadPool.submit(job);
	}

	/**
	 * 删除指定Songlist中的歌曲
	 * 
	 * @param songlistId
	 * @param ids
	 * @return 错误码
	 */
	public int delSongInSonglist(Context context, String songlistId, String ids) {
		VirtualObject obj = new VirtualObject();
		// Same checks as addSongToSonglist, so deletions from a songlist are also limited to 100
		// ids per call, unlike delCloundSong.
		if (TextUtil.isEmpty(songlistId) || TextUtil.isEmpty(ids)
				|| ids.split(",").length > 100) {
			obj.setErrorCode(BaseObject.ERROR_INVALID_PARAMETER);
			return obj.getErrorCode();
		}

		String url = "https://openapi.baidu.com/rest/2.0/music/favorite/delListSong?";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("id", songlistId);
		params.put("songId", ids);

		obj = new DataAcquirer<VirtualObject>().acquire(context, url, params, obj, 0L, 3);
		return obj.getErrorCode();
	}

	/**
	 * 删除指定Songlist中的歌曲，异步
	 * 
	 * @param songlistId
	 * @param ids
	 * @param listener
	 */
	public void delSongInSonglist(final Context context, final String songlistId, final String ids,
			final CloundInterface.onDelSongInSonglistListener listener) {
        if(!isValid(context)) {
            return;
        }
		Job job = new Job() {
			int code;

			@Override
			protected void run() {
				code = delSongInSonglist(context, songlistId, ids);
			}

			protected void onPostRun() {
				if (listener != null) {
					listener.onDelSongInSonglist(songlistId, ids, code);
				}
			}
		};
		DataRequestThreadPool.submit(job);
	}

    // 检查用户令牌是否有效，无效时通知宿主
    private boolean isValid(Context context) {
        // A validate result of 0 or less counts as no valid token. The host is told through
        // onAccountTokenInvalid, and the caller returns without making the request.
        long last = OAuthHelper.validate(context, "user_implicit_grant_token");
        if(last <= 0) {
        	SDKEngine.getInstance().getInterface().onAccountTokenInvalid();
            return false;
        }
        return true;
    }
    
    /**
     * loadSonglist installs this listener, so each finished track advances with playNext.
     */
    StreamPlayer.OnCompletionListener mCompletionListener = new StreamPlayer.OnCompletionListener() {

        @Override
        public void onCompletion() {
            playNext();
        }

    };

	/**
	 * Callback interfaces for the async methods. Each receives what its synchronous counterpart
	 * produced, and several also echo back the ids they were called with.
	 */
	public static interface CloundInterface {

		public interface onGetCollectSongsListener {
			void onGetCollectSongs(MusicList musicList);
		}

		public interface onGetCloundMusicListener {
			void onGetCloundMusic(MusicList musicList);
		}

		public interface onCloundSongDelListener {
			void onCloundSongDel(String ids, int errorCode);
		}

		public interface onCloundSongAddListener {
			void onCloundSongAdd(String ids, int errorCode);
		}

		/**
		 * isCloundSong receives the isFavSong value from isInClound, not an error code.
		 */
		public interface isCloundSongListener {
			void isCloundSong(String ids, int isCloundSong);
		}

		public interface onAddSonglistListener {
			void onAddSonglist(String songlistId, int errorCode);
		}

		public interface onGetSonglistListsListener {
			void onGetSonglistLists(SonglistList songlists);
		}

		public interface onGetSonglistDetailListener {
			void onGetSonglistDetail(Songlist songList, int errorCode);
		}

		public interface onDelSonglistListener {
			void onDelSonglist(String id, int errorCode);
		}

		public interface onUpdateSonglistListener {
			void onUpdateSonglistName(String id, int errorCode);
		}

		public interface onAddSongToSonglistListener {
			void onAddSongToSonglist(String songlistId, String ids, int errorCode);
		}

		public interface onDelSongInSonglistListener {
			void onDelSongInSonglist(String songlistId, String ids, int errorCode);
		}
	}
}
