/*
 * Builds one process-wide engine whose construction sends the first-launch and start logs, the ad
 * start notice and an async ad-tactics request. After that it only hands out the data managers.
 * Each getter passes its context straight to that manager's static accessor, and the engine caches
 * nothing of its own.
 */
package com.baidu.music.onlinedata;

import android.content.Context;

import com.baidu.music.log.OnlineDataLog;
import com.baidu.music.manager.FirmPaymentManager;
import com.baidu.music.model.AdTactics;

public class OnlineManagerEngine {

	private static OnlineManagerEngine instance;

	/**
	 * All startup reporting happens in init, so it runs once, when getInstance first builds the
	 * engine.
	 */
	private OnlineManagerEngine(Context context) {
		init(context);
	}

	private void init(Context context) {
		OnlineDataLog.createInstance(context).sendFirstLaunch();
		OnlineDataLog.createInstance(context).sendStartLog();
		getAdManager(context).sendAdStartAsync();
		getAdManager(context).getAdvertiseMentAsync(context, new AdvertiseMentManager.AdvertiseMentTacticsCallback() {

			@Override
			public void onGetAdTactics(AdTactics list) {
				if (list == null) {
					return;
				}
			}
		});
	}

	public void releaseEngine() {
	}

	/**
	 * Later calls return the existing engine and ignore their context. The synchronized re-check
	 * keeps concurrent first calls from running init twice.
	 */
	public static OnlineManagerEngine getInstance(Context context) {
		if (instance != null) {
			return instance;
		}

		synchronized (OnlineManagerEngine.class) {
			if (instance == null) {
				instance = new OnlineManagerEngine(context);
			}
		}
		return instance;
	}

	/**
	 * The returned object is whatever the manager's own accessor gives for this context, and the
	 * engine keeps no reference to it.
	 */
	public SearchManager getSearchManager(Context context) {
		return SearchManager.getSearchManagerInstance(context);
	}

	public RadioManager getRadioManager(Context context) {
		return RadioManager.getRadioInstance(context);
	}

	public MusicManager getMusicManager(Context context) {
		return MusicManager.getInstance(context);
	}

	public TopListManager getTopListManager(Context context) {
		return TopListManager.getTopListInstance(context);
	}

	public ArtistManager getArtistManager(Context context) {
		return ArtistManager.getArtistManagerInstance(context);
	}

	public TopicManager getTopicManager(Context context) {
		return TopicManager.getTopicManagerInstance(context);
	}

	public AlbumManager getAlbumManager(Context context) {
		return AlbumManager.getAlbumManagerInstance(context);
	}

	public LyricManager getLyricManager(Context context) {
		return LyricManager.getInstance(context);
	}

	public HDMusicManager getHDMusicManager(Context context) {
		return HDMusicManager.getHDMusicManagerInstance(context);
	}

	public TagManager getTagManager(Context context) {
		return TagManager.getTagManagerInstance(context);
	}

	public FocusManager getFocusManager(Context context) {
		return FocusManager.getInstance(context);
	}

	public FreshMusicManager getFreshMusicManager(Context context) {
		return FreshMusicManager.getInstance(context);
	}

	public CloundManager getCloundManager(Context context) {
		return CloundManager.getCloundInstance(context);
	}

	public PlaylistManager getPlayListManager(Context context) {
		return PlaylistManager.getPlaylistInstance(context);
	}

	public FirmPaymentManager getFirmPaymentManager(Context context) {
		return FirmPaymentManager.getInstance(context);
	}

	public LosslessManager getLosslessManager(Context context) {
		return LosslessManager.getInstance(context);
	}

	public AdvertiseMentManager getAdManager(Context context) {
		return AdvertiseMentManager.getInstance(context);
	}

	public SceneManager getSceneManager(Context context) {
		return SceneManager.getSceneManagerInstance(context);
	}

	public VoiceManager getVoiceManager(Context context) {
		return VoiceManager.getVoiceManagerInstance(context);
	}

}
