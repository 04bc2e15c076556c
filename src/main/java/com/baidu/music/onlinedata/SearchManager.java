/*
 * Runs music searches (songs, suggestions, lyric links, artist and album pictures, lyric pictures)
 * against the music web API and plays recommendation lists or given lists through the
 * PlayinglistManager base. Each lookup is a sync method that validates input, builds a parameter
 * map and calls DataAcquirer. Its async twin wraps the sync call in a Job on DataRequestThreadPool
 * and delivers the result to a SearchListener or LrcPicSearchListener in onPostRun. Instances come
 * only from the double-checked singleton getter.
 */
package com.baidu.music.onlinedata;

import android.content.Context;

import com.baidu.music.helper.DataAcquirer;
import com.baidu.music.helper.MusicHelper;
import com.baidu.music.log.OnlineDataLog;
import com.baidu.music.manager.DataRequestThreadPool;
import com.baidu.music.manager.Job;
import com.baidu.music.model.Avatar;
import com.baidu.music.model.BaseObject;
import com.baidu.music.model.LrcPicList;
import com.baidu.music.model.Music;
import com.baidu.music.model.RecommandSongList;
import com.baidu.music.model.SearchResult;
import com.baidu.music.model.SearchSuggestion;
import com.baidu.music.player.StreamPlayer;
import com.baidu.utils.TextUtil;

import java.util.HashMap;
import java.util.List;

public class SearchManager extends PlayinglistManager {

	/**
	 * Thirty minutes, 30 * 60 * 1000 = 1,800,000 ms, used as the cache time only for searchMusic;
	 * the other requests call the acquire overload without one.
	 */
	private static final long VALID_TIME = 30 * 60 * 1000;
	private static volatile SearchManager instance = null;
	private Context mContext;

	/**
	 * Receives one search action log for each searchMusic call that passes validation.
	 */
	private OnlineDataLog mOnlineDataLog;

	private SearchManager(Context context) {
		super(context);
		mContext = context;
		mOnlineDataLog = OnlineDataLog.createInstance(context);
	}

	public interface SearchListener {
		public void onSearchMusic(SearchResult result);

		public void onGetSearchSuggestion(SearchSuggestion result);

		public void onSearchLyric(String lyricUrl);

		public void onSearchArtistAvatar(String artistAvatarUrl);

		public void onSearchAlbumPicture(String albumUrl);
	}

	@Override
	protected void setAdListenTypeAndId(String type, String typeId) {
		super.setAdListenTypeAndId(type, typeId);
	}

	/**
	 * Same double-checked locking as the scene manager: the first caller's context is the one
	 * kept.
	 */
	protected static SearchManager getSearchManagerInstance(Context context) {

		if (instance != null) {
			return instance;
		}
		synchronized (SearchManager.class) {
			if (instance == null) {
				instance = new SearchManager(context);
			}
		}
		return instance;

	}

	/**
	 * Plays the recommendations for a song id without putting that song itself into the list.
	 */
	public void playRecommandSongList(long musicId) {
		setmCompletionListener(mCompletionListener);
		loadRecommandSongListData(musicId);
		setAdListenTypeAndId("8",
				String.valueOf(musicId));
	}

	/**
	 * music.mId must parse as a long, otherwise Long.parseLong throws NumberFormatException before
	 * any request is made. The seed song is placed at index 0 of the fetched list.
	 */
	public void playRecommandSongList(Music music) {
		setmCompletionListener(mCompletionListener);
		loadRecommandSongListData(Long.parseLong(music.mId), music);
		setAdListenTypeAndId("8", music.mId);
	}

	/**
	 * A null list or an index outside 0..size-1 is ignored with no error report.
	 */
	public void playList(List<Music> musics, int index) {
		if(musics != null && index >= 0 && index < musics.size()) {
			setPlayList(musics);
			setCurrentIndex(index);
			
			playCurrent();
		}
	}
	
	private void loadRecommandSongListData(long musicId) {
		loadRecommandSongListData(musicId, null);
	}

	/**
	 * music is inserted at index 0 only when the recommendation list is non-empty. An empty list
	 * changes nothing and reports nothing.
	 */
	private void loadRecommandSongListData(long musicId, final Music music) {
		CommonAcquire.getCommonInstance(mContext).getRecommandSonglistAsync(
				musicId, new CommonAcquire.OnGetRecommandSongListListener() {

					@Override
					public void onGetRecommandSongList(
							RecommandSongList musiclist) {
						List<Music> songList = null;

						if (musiclist != null&&musiclist.getErrorCode() == BaseObject.OK) {

							songList = musiclist.getItems();
							if (songList != null && !songList.isEmpty()) {
								if (music != null) {
									// Inserts into the list object returned by getItems, so the
									// seed song ends up in that list as well.
									songList.add(0, music);
								}
								setPlayList(songList);
								playCurrent();
							}
						} else {
							// A null response reports nothing, matching the empty-list case.
							if (musiclist != null) {
								notifyError(musiclist.getErrorCode());
							}
						}
					}
				});
	}

	public SearchResult searchMusic(String keyword, int pageNo, int pageSize) {
		SearchResult result = new SearchResult();

		// Rejected input returns an error result without logging or a network call; pageNo 0
		// passes this check, since only negatives are refused.
		if (TextUtil.isEmpty(keyword) || pageNo < 0 || pageSize <= 0) {
			result.setErrorCode(BaseObject.ERROR_INVALID_PARAMETER);
			return result;
		}
		mOnlineDataLog.sendSearchActionLog(keyword);

		// The caller's size is replaced by MusicHelper.getPageSize before it is sent.
		pageSize = MusicHelper.getPageSize(pageSize);

		String url = "http://openapi.baidu.com/rest/2.0/music/search/common?";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("query", keyword);
		params.put("page_no", String.valueOf(pageNo));
		params.put("page_size", String.valueOf(pageSize));

		result = new DataAcquirer<SearchResult>().acquire(
				mContext, url, params, result, VALID_TIME);
		return result;
	}

	public void searchMusicAsync(final String keyword, final int pageNo,
			final int pageSize, final SearchListener listener) {
		Job job = new Job() {
			SearchResult mSearchResult;

			@Override
			protected void run() {
				mSearchResult = searchMusic(keyword, pageNo, pageSize);
			}

			@Override
			protected void onPostRun() {
				if (listener != null) {
					listener.onSearchMusic(mSearchResult);
				}
			}
		};
		DataRequestThreadPool.submit(job);
	}

	/**
	 * An empty keyword returns ERROR_INVALID_PARAMETER without a request.
	 */
	public SearchSuggestion getSearchSuggestion(String keyword) {
		SearchSuggestion result = new SearchSuggestion();

		if (TextUtil.isEmpty(keyword)) {
			result.setErrorCode(BaseObject.ERROR_INVALID_PARAMETER);
			return result;
		}

		String url = "http://openapi.baidu.com/rest/2.0/music/search/suggestion?";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("query", keyword);

		result = new DataAcquirer<SearchSuggestion>()
				.acquire(mContext, url, params, result);

		return result;
	}

	public void getSearchSuggestionAsync(final String keyword,
			final SearchListener listener) {
		Job job = new Job() {
			SearchSuggestion mSearchSuggestion;

			@Override
			protected void run() {
				mSearchSuggestion = getSearchSuggestion(keyword);
			}

			@Override
			protected void onPostRun() {
				if (listener != null) {
					listener.onGetSearchSuggestion(mSearchSuggestion);
				}
			}
		};
		DataRequestThreadPool.submit(job);

	}

	@Deprecated
	public String searchLyricSync(String musicTitle, String artist) {
		if (TextUtil.isEmpty(musicTitle)) {
			return null;
		}

		String lyricUrl = null;

		// Title and artist are joined with "$$$", unlike the "$$" used by the picture searches,
		// for example "Song$$$Singer". Only the first hit of page 1 (size 10) is read.
		String query = null;
		if (TextUtil.isEmpty(artist)) {
			query = musicTitle;
		} else {
			query = musicTitle + "$$$" + artist;
		}
		SearchResult result = searchMusic(query, 1, 10);
		if (result != null && result.mItems != null
				&& result.mItems.size() != 0) {
			Music music = result.mItems.get(0);
			lyricUrl = music.mLrcLink;
		}

		return lyricUrl;
	}

	@Deprecated
	public void searchLyricAsync(final String musicTitle, final String artist,
			final SearchListener listener) {
		Job job = new Job() {
			String mUrl;

			@Override
			protected void run() {
				mUrl = searchLyricSync(musicTitle, artist);
			}

			@Override
			protected void onPostRun() {
				if (listener != null) {
					listener.onSearchLyric(mUrl);
				}
			}
		};
		DataRequestThreadPool.submit(job);
	}

	/**
	 * Shares the photo endpoint with searchAlbumPictureSync; the two differ only in the query
	 * format and the type parameter.
	 */
	public String searchArtistAvatar(String artistName) {
		if (TextUtil.isEmpty(artistName)) {
			return null;
		}

		String avatarUrl = null;

		String url = "http://openapi.baidu.com/rest/2.0/music/search/photo?";
		Avatar avatar = new Avatar();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("query", artistName);
		params.put("type", "0");

		avatar = new DataAcquirer<Avatar>().acquire(mContext, url,
				params, avatar);
		if (avatar != null) {
			avatarUrl = avatar.mUrl;
		}

		return avatarUrl;
	}

	public void searchArtistAvatarAsync(final String artistName,
			final SearchListener listener) {
		Job job = new Job() {
			String mUrl;

			@Override
			protected void run() {
				mUrl = searchArtistAvatar(artistName);
			}

			@Override
			protected void onPostRun() {
				if (listener != null) {
					listener.onSearchArtistAvatar(mUrl);
				}
			}
		};
		DataRequestThreadPool.submit(job);
	}

	@Deprecated
	public String searchAlbumPictureSync(String albumName, String artist) {

		// Null is returned only when both album and artist are empty. Otherwise they are joined
		// with "$$", a missing one as empty.
		if (TextUtil.isEmpty(albumName) && TextUtil.isEmpty(artist)) {
			return null;
		}

		String avatarUrl = null;
		Avatar avatar = new Avatar();

		String url = "http://openapi.baidu.com/rest/2.0/music/search/photo?";
		// For example, album "A" with a null artist gives "A$$".
		String query = (albumName == null ? "" : albumName) + "$$" + (artist == null ? "" : artist);

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("query", query);
		params.put("type", "1");

		avatar = new DataAcquirer<Avatar>().acquire(mContext, url,
				params, avatar);
		if (avatar != null) {
			avatarUrl = avatar.mUrl;
		}

		return avatarUrl;
	}

	@Deprecated
	public void searchAlbumPictureAsync(final String albumName,
			final String artistName, final SearchListener listener) {
		Job job = new Job() {
			String mUrl;

			@Override
			protected void run() {
				mUrl = searchAlbumPictureSync(albumName, artistName);
			}

			@Override
			protected void onPostRun() {
				if (listener != null) {
					listener.onSearchAlbumPicture(mUrl);
				}
			}
		};
		DataRequestThreadPool.submit(job);
	}

	/**
	 * The query is the title alone when artist is empty, otherwise for example "T$$S" for title
	 * "T" and artist "S".
	 */
	public LrcPicList getLyricPic(Context context, String title, String artist) {
		String url = "http://openapi.baidu.com/rest/2.0/music/search/lrcpic?";
		String query = title;
		if (!TextUtil.isEmpty(artist)) {
			query += "$$" + artist;
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("query", query);
		params.put("type", "2");
		LrcPicList lrcPicList = new LrcPicList();
		lrcPicList = new DataAcquirer<LrcPicList>().acquire(mContext,
				url, params, lrcPicList);

		return lrcPicList;
	}

	/**
	 * The listener receives the list as returned, null or with an error code alike.
	 */
	public void getLyricPicAsync(final Context context, final String title,
			final String artist, final LrcPicSearchListener listener) {
		Job job = new Job() {
			LrcPicList list;

			@Override
			protected void run() {
				list = getLyricPic(context, title, artist);
			}

			@Override
			protected void onPostRun() {
				if (listener != null) {
					listener.onGetLrcPicList(list);
				}
			}
		};
		DataRequestThreadPool.submit(job);
	}

	public interface LrcPicSearchListener {
		public void onGetLrcPicList(LrcPicList list);
	}

	/**
	 * Set by both playRecommandSongList methods so that a finished track moves on with playNext.
	 */
	StreamPlayer.OnCompletionListener mCompletionListener = new StreamPlayer.OnCompletionListener() {
		@Override
		public void onCompletion() {
			playNext();
		}
	};

}
