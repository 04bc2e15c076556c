/*
 * Drives streaming playback of a song list through one StreamPlayer kept in a static field, and
 * extends the list with recommended songs once its own songs run out. initPlayer must run first,
 * because it creates the player and registers this object's listeners. Until then, the public
 * playback methods check for a missing player and do nothing or return a default. playNext either
 * advances, asks loadMore for the next song or page, or requests recommendations seeded by the
 * last song. The flags isFirstLoad, isNormalListPlayEnd, isLoadingMoreRecommends and mMusicType
 * carry that progress between calls and callbacks, and player events reach the app through
 * OnPlayListListener and OnBufferUpdateListener.
 */
package com.baidu.music.onlinedata;

import android.content.Context;

import com.baidu.music.log.LogHelper;
import com.baidu.music.model.BaseObject;
import com.baidu.music.model.Music;
import com.baidu.music.model.RecommandSongList;
import com.baidu.music.player.StreamPlayer;
import com.baidu.music.util.DesUtil;
import com.baidu.music.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class PlayinglistManager {

	private String tag = PlayinglistManager.class.getSimpleName();
	/**
	 * These codes are handed to OnPlayListListener.onPlayError. playPrevious sends
	 * ERROR_PLAY_PREVIOUS_END, while a failed recommendation response passes on its own error
	 * code.
	 */
	public final static int NO_ERROR = 0; // 错误码
	public final static int ERROR_NO_SPACE = -1; // nospace
	public final static int ERROR_BAD_REQUEST = -2; // 请求错误
	public final static int ERROR_HTTP_DATA_ERROR = -3;
	public final static int ERROR_ONLINE_INTERNAL = -4; // 网络上的内部错误
	public final static int ERROR_UNAVAILABLE = -5;
	public final static int ERROR_FORBIDDEN = -6;
	public final static int ERROR_PARTIAL = -7;
	public final static int ERROR_OVER_FLOWRATE = -8;
	public final static int ERROR_NO_URL = -100;
	public final static int ERROR_INTERNAL = -101;
	public final static int ERROR_DOWNLOAD = -102;
	public final static int ERROR_PLAYER_INTERNAL = -103;
	public final static int ERROR_ILLEGAL_STATUS = -104;
	public final static int ERROR_FORMAT_NOT_SUPPORT = -105;
	public final static int ERROR_RES = -201;

	public final static int ERROR_PLAY_NEXT_LOADING = 300; // 播放下一首请等待
	public final static int ERROR_PLAY_NEXT_END = 301;
	public final static int ERROR_PLAY_PREVIOUS_END = 302;



	protected Context mContext;
	public static int AUTO_RESUME_DOWNLOAD = 1;
	public static int AUTO_RESUME_DOWNLOAD_WIFI = 2;
	public static int AUTO_RESUME_DOWNLOAD_NETWORK = 3;
	public static int AUTO_RESUME_DOWNLOAD_NONE = 4;

	/**
	 * getPlayerState falls back to PLAYER_STATE_NONE when no player exists, and the other states
	 * come from the player.
	 */
	public static final int PLAYER_STATE_NONE = 0;
	public final static int PLAYER_STATE_PLAY = 1;
	public final static int PLAYER_STATE_PAUSE = 2;
	public final static int PLAYER_STATE_STOP = 3;
	public final static int PLAYER_STATE_COMPLETE = 4;
	public final static int PLAYER_STATE_BLOCK = 6;
	public final static int PLAYER_STATE_EEOR = 5;

	/**
	 * The field is static, so every PlayinglistManager shares one player, and initPlayer on any of
	 * them replaces it for all.
	 */
	private static StreamPlayer mPlayer;

	private static PlayinglistManager mInstance;

	OnPlayListListener mPlayListListener;
	OnBufferUpdateListener mOnBufferUpdateListener;

	public static PlayinglistManager getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new PlayinglistManager(context);
		}
		return mInstance;
	}

	public interface OnPlayListListener {
		void onPlayerPrepared();

		void onPlayListChanged();

		void onPlayInfoChanged();

		void onPlayError(int errorCode);

		void onPlayListEnd();

		void onPlayStatusChanged();
	}

	public interface OnBufferUpdateListener {
		void onBufferingUpdate(int progress);

		void onBufferingEnd();
	}

	protected interface OnGetMusicListListener {

		void onGetMusicList(List<Music> list);

	}

	public interface OnLoadMusicListListener {

		void onLoadMusicList(List<Music> list);

	}

	OnLoadMusicListListener mOnLoadMusicListListener;

	/**
	 * Also makes this object the singleton, so it must run before the playback calls. Creating a
	 * new StreamPlayer drops any listener set on the previous one; this object's own listeners
	 * are passed on to it.
	 */
	public void initPlayer(Context context) {
		
		LogUtil.d(tag, "PlaylistManager.init");

		mInstance = this;

		mPlayer = new StreamPlayer(context);

		mPlayer.setOnBlockListener(mBlockListener);
		mPlayer.setOnBufferingUpdateListener(mBufferingUpdateListener);
		mPlayer.setOnSeekCompleteListener(mSeekCompleteListener);
		mPlayer.setOnStartPlayListener(mStartPlayListener);
		mPlayer.setPlaylistListener(mPlayListListener);
	}

	public PlayinglistManager(Context context) {
		mContext = context;
	}

	StreamPlayer.OnStartPlayListener mStartPlayListener = new StreamPlayer.OnStartPlayListener() {

		@Override
		public void onStartPlay(Music song) {
		};
	};

	StreamPlayer.OnSeekCompleteListener mSeekCompleteListener = new StreamPlayer.OnSeekCompleteListener() {

		@Override
		public void onSeekComplete() {

		}
	};

	StreamPlayer.OnBlockListener mBlockListener = new StreamPlayer.OnBlockListener() {

		@Override
		public void onBlocked() {
		};
	};

	/**
	 * This reads mOnBufferUpdateListener at callback time, so a listener set later takes effect at
	 * once, and a null one silences buffering events.
	 */
	StreamPlayer.OnBufferingUpdateListener mBufferingUpdateListener = new StreamPlayer.OnBufferingUpdateListener() {

		@Override
		public void onBufferingUpdate(int percent) {
			if (mOnBufferUpdateListener != null) {
				mOnBufferUpdateListener.onBufferingUpdate(percent);
			}
		}

		@Override
		public void onBufferingEnd() {
			if (mOnBufferUpdateListener != null) {
				mOnBufferUpdateListener.onBufferingEnd();
			}
		}
	};

	StreamPlayer.OnPreparedListener mPreparedListener = new StreamPlayer.OnPreparedListener() {

		@Override
		public void onPrepared() {
			LogUtil.d(tag, "onPrepared...");
			if (mPlayListListener != null) {
				mPlayListListener.onPlayerPrepared();
			}
		}
	};

	protected void setPlayList(List<Music> musiclist) {
		// The call is ignored before initPlayer and for a null or empty list, and then the flags
		// are left untouched.
		if (mPlayer == null) {
			return;
		}
		if (musiclist == null || musiclist.size() <= 0) {
			return;
		}
		// A new list starts with its first load, before its end.
		isFirstLoad = true;
		isNormalListPlayEnd = false;
		mPlayer.setPlayList(musiclist);
	}

	/**
	 * A list without pages to load (one the app gave) moves on to its next song, and after its
	 * last song it has ended.
	 */
	protected void loadMore() {
		LogUtil.i(tag, "loadMore.....");
		// For example, with five songs, index 3 plays the next song, while index 4 is the last and
		// ends the list.
		if (mPlayer.getmCurrentIndex() < mPlayer.mCurrentList.size() - 1) {
			mPlayer.playNext();
		} else {
			notifyPlayListEnd();
		}
	}

	protected boolean hasMore() {
		return false;
	}

	protected void addPlayList(List<Music> musiclist) {
		if (mPlayer == null) {
			return;
		}
		if (musiclist == null || musiclist.size() <= 0) {
			return;
		}
		mPlayer.addPlayList(musiclist);
	}

	protected void playCurrent() {
		if (mPlayer == null) {
			return;
		}
		mPlayer.playCurrent();
	}

	protected List<Music> getCurrentList() {
		if (mPlayer != null) {
			return mPlayer.mCurrentList;
		}
		return null;
	}

	/**
	 * If no player exists yet, the stored listener is handed to the player later by initPlayer.
	 */
	public void setPlayListListener(OnPlayListListener listener) {
		mPlayListListener = listener;
		if (mPlayer != null) {
			mPlayer.setPlaylistListener(listener);
		}
	}

	/**
	 * The player gets this class's forwarding listener, not the given one, which is only stored
	 * for the forwarder to call.
	 */
	public void setBufferUpdateListener(OnBufferUpdateListener listener) {
		mOnBufferUpdateListener = listener;
		if (mPlayer != null) {
			mPlayer.setOnBufferingUpdateListener(mBufferingUpdateListener);
		}
	}

	public int getPlayerState() {
		if (mPlayer != null) {
			return mPlayer.getPlayerState();
		}
		return PLAYER_STATE_NONE;
	}

	public int getLoadingProgress() {
		if (mPlayer != null) {
			return mPlayer.getLoadingProgress();
		}
		return 0;
	}

	public void seekTo(int mSec) {
		if (mPlayer != null) {
			mPlayer.seek(mSec);
		}
	}

	public void setVolume(float leftVol, float rightVol) {
		if (mPlayer != null) {
			mPlayer.setVolume(leftVol, rightVol);
		}
	}

	/**
	 * -1 stands for no player here, as it does for duration, while getMusicId gives 0 and the text
	 * getters give null.
	 */
	public int getPosition() {
		if (mPlayer != null) {
			return mPlayer.position();
		}
		return -1;
	}

	public long duration() {
		if (mPlayer != null) {
			return mPlayer.duration();
		}
		return -1;
	}

	/**
	 * The ad is resumed even without a player. pause mirrors this and pauses the ad even when no
	 * song is playing.
	 */
	public void play() {
		AdvertiseMentManager.getInstance(mContext).resumeAdvertisMent();
		if (mPlayer != null) {
			mPlayer.start();
		}
	}

	/**
	 * Starts as load, only a successful play(Music) switches it to play, and reset switches it
	 * back. In play mode needsToPlay may start playback, notifyLoadEnd advances, and appended
	 * recommendations are played automatically.
	 */
	protected MusicListType mMusicType = MusicListType.load;

	public void play(Music song) {
		if (mPlayer != null) {
			String decryptedId;
			// The song's mId is decrypted and parsed as a long before playing. Any failure here,
			// including a null song, is logged and leaves both the player and mMusicType
			// unchanged.
			try {
				decryptedId = DesUtil.decrypt(song.mId);
				long id = Long.parseLong(decryptedId);
				mPlayer.play(id);
				mMusicType = MusicListType.play;
			} catch (Exception e) {
				LogUtil.e(tag, "play(Music music)..."+e.getMessage());
				e.printStackTrace();
			}

		}
	}

	public void pause() {
		AdvertiseMentManager.getInstance(mContext).pauseAdvertisMent();
		if (mPlayer != null && mPlayer.isPlaying()) {
			mPlayer.pause();
		}
	}

	public long getMusicId() {
		if (mPlayer != null) {
			return mPlayer.getMusicId();
		}
		return 0;
	}

	public String getMusicTitle() {
		if (mPlayer != null) {
			return mPlayer.getMusicTitle();
		}
		return null;
	}

	public String getMusicArtist() {
		if (mPlayer != null) {
			return mPlayer.getMusicArtist();
		}
		return null;
	}

	public String getMusicAlbum() {
		if (mPlayer != null) {
			return mPlayer.getMusicAlbum();
		}
		return null;
	}

	public void setAutoResumeDownload(int resumeDownloadType) {
		if (mPlayer != null) {
			mPlayer.setAutoResumeDownload(resumeDownloadType);
		}
	}

	protected enum MusicListType {
		play, load
	}

	/**
	 * isFirstLoad marks the first load of a new list, and isLoadingMoreRecommends blocks playNext
	 * while a recommendation request is pending. isNormalListPlayEnd means the given list has been
	 * played through, so later songs come from recommendations.
	 */
	protected boolean isFirstLoad = true;
	protected boolean isLoadingMoreRecommends = false;
	protected boolean isNormalListPlayEnd = false;

	public void playNext() {
		LogUtil.i(tag, "playNext....");
		// Skips are ignored during an ad and while a recommendation request is pending, so
		// repeated calls cannot start a second request.
		if (mPlayer == null || isAdPlaying()) {
			return;
		}

		if (isLoadingMoreRecommends) {
			return;
		}

		// Before the list ends, loadMore moves on or ends the list. After it ends, recommendations
		// are requested again from the last song, whose mId must parse as an int.
		if (mPlayer.shouldLoadMore()) {
			LogUtil.i(tag, "shouldLoadMore....");
			if (!isNormalListPlayEnd) {
				loadMore();
			} else {
				if (mPlayer.mCurrentList.size() <= 0) {
					return;
				}
				loadMoreRecommends(Integer.parseInt(mPlayer.mCurrentList.get(mPlayer.mCurrentList.size() - 1).mId));
			}
		} else {
			mPlayer.playNext();
		}

	}

	protected void needsToPlay() {
		LogUtil.i(tag, "needsToPlay....isPlaying = " + isPlaying());
		if (mMusicType == MusicListType.play) {
			if (!isPlaying()) {
				playCurrent();
			}
		}

	}

	/**
	 * In play mode the first load of a list only clears isFirstLoad; later loads (more pages)
	 * advance to the next song.
	 * Either way, needsToPlay then starts playback if stopped.
	 */
	protected void notifyLoadEnd() {
		LogUtil.i(tag, "notifyLoadEnd...");
		// 播放器在正常播放列表的时候
		if (!isNormalListPlayEnd) {
			if (mMusicType == MusicListType.play) {
				if (!isFirstLoad) {
					mPlayer.playNext();
				}
				isFirstLoad = false;
			}
		}

		needsToPlay();
	}

	/**
	 * onPlayListEnd and the recommendation load fire only on the first end of the normal list. The
	 * flag stays set until reset or a new list.
	 */
	protected void notifyPlayListEnd() {
		LogUtil.i(tag, "notifyPlayListEnd....");
		if (mPlayer.mCurrentList.size() <= 0) {
			return;
		}
		// 正常列表播放完毕后，按最后一首歌加载推荐歌曲
		if (mPlayListListener != null && !isNormalListPlayEnd) {
			mPlayListListener.onPlayListEnd();
			loadMoreRecommends(Integer.parseInt(mPlayer.mCurrentList.get(mPlayer.mCurrentList.size() - 1).mId));
		}
		isNormalListPlayEnd = true;
	}

	/**
	 * reset leaves this value unchanged, and only the recommendation callback sets it back to 1.
	 */
	protected int backCount = 1;

	/**
	 * backCount picks the seed when a response is empty. It starts at 1 and the first call makes
	 * it 2. Empty results retry from the song at size-2 (count 3), then size-3 (count 4), and then
	 * stop, back at 1. That is at most three requests, seeded by the last three songs (fewer for a
	 * shorter list).
	 */
	protected void loadMoreRecommends(final long musicId) {
		isLoadingMoreRecommends = true;
		backCount++;
		LogUtil.i(tag, "loadMoreRecommends...backCount = " + backCount);
		CommonAcquire.getCommonInstance(mContext).getRecommandSonglistAsync(musicId,
				new CommonAcquire.OnGetRecommandSongListListener() {

					@Override
					public void onGetRecommandSongList(RecommandSongList list) {

						// The flag is cleared before any retry, which sets it again, so playNext
						// works again once a response arrives.
						isLoadingMoreRecommends = false;
						if (list != null && list.getErrorCode() == BaseObject.OK) {
							List<Music> items = list.getItems();
							if (items != null && !items.isEmpty()) {

								LogUtil.i(tag,
										"musicId = " + musicId + "onGetRecommandSongList" + items.toString());

								addPlayList(items);

								// The list had already ended, so in play mode playNext moves
								// straight onto the appended songs.
								if (PlayinglistManager.this.isNormalListPlayEnd
										&& mMusicType == MusicListType.play) {
									mPlayer.playNext();
								}
								backCount = 1;

							} else {
								// For a ten-song list the retries are seeded from index 8, then
								// index 7. For a two-song list only index 0 is tried, since a
								// count of 3 exceeds the size.
								if (backCount < 4 && backCount <= mPlayer.mCurrentList.size()) {
									int tempId = Integer.parseInt(mPlayer.mCurrentList.get(mPlayer.mCurrentList.size()
											- backCount).mId);
									loadMoreRecommends(tempId);
								} else {
									LogUtil.i(tag, "2 musics go back Completed no more musics.....");
									backCount = 1;

								}

							}

						} else {
							// A null response clears only the pending flag, so backCount keeps its
							// value and no error is reported.
							if (list != null) {
								backCount = 1;
								notifyError(list.getErrorCode());
							}
						}

					}
				});

	}

	public void playPrevious() {
		if (mPlayer == null || isAdPlaying()) {
			return;
		}

		boolean canPlayPrevious = mPlayer.playPrevious();
		if (!canPlayPrevious) {
			notifyError(ERROR_PLAY_PREVIOUS_END);
		}

	}

	public boolean isPlaying() {
		if (mPlayer != null) { return mPlayer.isPlaying(); }
		return false;
	}

	public boolean isAdPlaying() {
		if (mPlayer != null) { return mPlayer.isAdPlaying(); }
		return false;
	}

	/**
	 * isFirstLoad and backCount are left as they are, and setPlayList sets isFirstLoad again for a
	 * new list.
	 */
	public void reset() {
		isLoadingMoreRecommends = false;
		isNormalListPlayEnd = false;
		mMusicType = MusicListType.load;
		if (mPlayer != null)
			mPlayer.reset();
	}

	public void release() {
		if (mPlayer != null)
			mPlayer.release();
	}

	protected void notifyError(int errorCode) {
		LogUtil.d(tag, "notifyError...code = " + errorCode);
		if (mPlayListListener != null) {
			mPlayListListener.onPlayError(errorCode);
		}
	}

	protected void setAdListenTypeAndId(String listenType, String listenId) {
		LogHelper.createInstance(mContext).setListenTypeAndId(listenType, listenId);
	}

	public void setOnLoadMusicListListener(OnLoadMusicListListener listener) {
		mOnLoadMusicListListener = listener;
	}

	/**
	 * mPlayer is used here without a null check, so this must follow initPlayer, and
	 * setCurrentIndex has the same requirement.
	 */
	protected void setmCompletionListener(
			com.baidu.music.player.StreamPlayer.OnCompletionListener listener) {
		LogUtil.i(tag, "setCompletionListener....");
		mPlayer.setOnCompletionListener(listener);

	}

	/**
	 * 传入的Music对象列表进行加密，返回新的列表
	 * @param musiclist
	 * @return
	 */
	protected List<Music> enCodeMusicList(List<Music> musiclist) {
		// Each element is cloned and the clone's mId is replaced by its encrypted form. If
		// encryption throws, that clone keeps its mId, and a null list gives an empty result.
		List<Music> result = new ArrayList<Music>();
		if (null != musiclist) {
			for (int i = 0; i < musiclist.size(); i++) {
				result.add((Music) musiclist.get(i).clone());
				try {
					result.get(i).mId = DesUtil.encrypt(result.get(i).mId);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return result;
		} else {
			return result;
		}
	}
	
	protected void setCurrentIndex(int index){
		mPlayer.setmCurrentIndex(index);
	}
}
