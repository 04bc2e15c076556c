/*
 * Fetches song data from online endpoints, either blocking on the caller's thread or inside Jobs
 * submitted to DataRequestThreadPool. Each synchronous method builds a parameter map and hands it,
 * with a Music to fill, to DataAcquirer, whose result it returns. Each async method stores that
 * result in a Job field during run and gives it to a listener in onPostRun. An invalid id returns
 * a Music marked ERROR_INVALID_PARAMETER without any request, and one shared instance supplies the
 * Context for every request.
 */
package com.baidu.music.onlinedata;

import android.content.Context;

import com.baidu.music.helper.DataAcquirer;
import com.baidu.music.helper.MusicHelper;
import com.baidu.music.manager.DataRequestThreadPool;
import com.baidu.music.manager.Job;
import com.baidu.music.model.BaseObject;
import com.baidu.music.model.Music;
import com.baidu.music.model.MusicFile;
import com.baidu.music.oauth.OAuthHelper;
import com.baidu.music.util.LogUtil;
import com.baidu.utils.TextUtil;

import java.util.HashMap;

public class MusicManager {
	private static MusicManager instance;
	private Context mContext;

	private MusicManager() {

	}

	private MusicManager(Context context) {
		mContext = context;
	}

	/**
	 * The first call's context is kept for every later request, and contexts passed afterwards are
	 * ignored. The synchronized re-check makes concurrent first calls build only one instance.
	 */
	public static MusicManager getInstance(Context context) {
		if (instance != null) {
			return instance;
		}

		synchronized (MusicManager.class) {
			if (instance == null) {
				instance = new MusicManager(context);
			}
		}
		LogUtil.d("MusicManager", "getInstance");
		return instance;
	}

	/**
	 * These are passed as type to MusicHelper.getMusicUrl. getMusicInfo uses TYPE_GET_BITRATE, and
	 * the show-link lookup uses TYPE_LISTEN.
	 */
	public static final int TYPE_LISTEN = 1;
	public static final int TYPE_DOWNLOAD = 2;
	public static final int TYPE_GET_BITRATE = 3;

	public interface MusicListener {
		void onGetMusic(Music music);

		void onGetMusicBitrate(Music music);
	}

	public interface MusicShowLinkListener {
		void isShowLink(boolean islink);

		void onGetShowLink(String link);
	}

	/**
	 * The bitrate picks both the endpoint and the acquire overload. For example, "320" parses to
	 * 320, which is at least 192, so destBitrate becomes 3, getMusicUrl gets true and acquire
	 * receives the extra 3. "128", null or empty keeps 0. A non-numeric bitrate makes
	 * Integer.parseInt throw before the id is checked.
	 */
	public Music getMusicSync(long songid, int type, String bitrate) {
		long destBitrate = 0;
		String apiName = "";
		Music music = null;
		if (!TextUtil.isEmpty(bitrate)) {
			int brInt = Integer.parseInt(bitrate);
			if (brInt >= 192) {
				destBitrate = 3;
			}
		}
		apiName = MusicHelper.getMusicUrl(type, (destBitrate == 3));
		music = new Music();
		// A non-positive id returns the error Music at once, without recording the bitrate on it.
		if (songid <= 0) {
			music.setErrorCode(BaseObject.ERROR_INVALID_PARAMETER);
			return music;
		}

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("songid", String.valueOf(songid));
		if (!TextUtil.isEmpty(bitrate)) {
			params.put("bit", bitrate);
			music.bitrate = bitrate;
		}
		if (destBitrate == 3) {
			return new DataAcquirer<Music>().acquire(mContext, apiName, params, music, 0, 3);
		} else {
			return new DataAcquirer<Music>().acquire(mContext, apiName, params, music, 0);
		}
	}

	public void getMusicInfo(long songid, MusicListener listener) {
		getMusicAsync(songid, TYPE_GET_BITRATE, null, listener);

	}

	/**
	 * mMusic carries the fetched result from run to onPostRun, and a null listener simply drops
	 * it.
	 */
	public void getMusicAsync(final long songid, final int type, final String bitrate, final MusicListener listener) {
		Job job = new Job() {
			Music mMusic;

			@Override
			protected void run() {
				mMusic = getMusicSync(songid, type, bitrate);
			}

			@Override
			protected void onPostRun() {
				if (null != listener) {
					listener.onGetMusic(mMusic);
				}
			}
		};
		DataRequestThreadPool.submit(job);
	}

	public void getLosslessExpMusicAsync(final long songid, final MusicListener listener) {
		Job job = new Job() {
			Music mMusic;

			@Override
			protected void run() {
				mMusic = getLosslessExpMusic(songid);
			}

			@Override
			protected void onPostRun() {
				if (null != listener) {
					listener.onGetMusic(mMusic);
				}
			}
		};
		DataRequestThreadPool.submit(job);
	}

	/**
	 * 获取某首歌曲的全部码率
	 * 
	 * @param music
	 */
	public void getMusicAllBitrateAsync(final Music music, final MusicListener listener) {
		Job job = new Job() {
			Music mMusic;

			@Override
			protected void run() {
				mMusic = getMusicAllBitrate(music);
			}

			@Override
			protected void onPostRun() {
				if (null != listener) {
					listener.onGetMusicBitrate(mMusic);
				}
			}
		};
		DataRequestThreadPool.submit(job);
	}

	/**
	 * This uses a fixed endpoint with type "1", and sends the client id of the stored public
	 * client-credentials token as app_key.
	 */
	public Music getLosslessExpMusic(long songid) {
		String type = "1";
		String apiName = "http://openapi.baidu.com/rest/2.0/music/song/higherInfo?";
		Music music = new Music();
		if (songid <= 0) {
			music.setErrorCode(BaseObject.ERROR_INVALID_PARAMETER);
			return music;
		}

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("songid", String.valueOf(songid));
		params.put("app_key", OAuthHelper.getToken(mContext, "public_client_credentials_token")
				.getClientId());
		params.put("type", type);
		return new DataAcquirer<Music>().acquire(mContext, apiName, params, music, 0);
	}

	/**
	 * 获取某首歌的全部码率
	 * 
	 * @param music
	 * @return
	 */
	public Music getMusicAllBitrate(Music music) {
		String apiName = "http://openapi.baidu.com/rest/2.0/music/song/songBitrate?";
		// An empty id marks the caller's own Music as invalid and returns it.
		if (TextUtil.isEmpty(music.mId)) {
			music.setErrorCode(BaseObject.ERROR_INVALID_PARAMETER);
			return music;
		}

		// The rates are fetched into a separate Music, and only its item list is copied onto the
		// caller's object, which is then returned. The fetched object's error code is not carried
		// over.
		Music item = new Music();

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("songid", music.mId);
		item = new DataAcquirer<Music>().acquire(mContext, apiName, params, item, 0);
		music.setItems(item.getItems());
		return music;
	}

	/**
	 * 异步获取歌曲的展示链接
	 * 
	 * @param songid
	 * @param listener
	 */
	public void getShowLinkSync(final long songid, final String bitrate, final MusicShowLinkListener listener) {
		// The fetch uses TYPE_LISTEN with the given bitrate. If the result is not available, the
		// listener gets no call. Resource type "2" or "3" reports true and then the first file's
		// show link, and any other type reports false.
		Job job = new Job() {
			Music mMusic;

			@Override
			protected void run() {
				mMusic = getMusicSync(songid, TYPE_LISTEN, bitrate);
			}

			@Override
			protected void onPostRun() {
				if (mMusic.isAvailable()) {
					if (mMusic.mResouceType.equals("2") || mMusic.mResouceType.equals("3")) {
						listener.isShowLink(true);
						if (null != mMusic.getItems()) {
							MusicFile file = mMusic.getItems().get(0);
							if (null != file) {
								listener.onGetShowLink(file.mShowLink);
							}
						}
					} else {
						listener.isShowLink(false);
					}
				}
			}
		};
		DataRequestThreadPool.submit(job);
	}

}
