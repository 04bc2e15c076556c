/*
 * Fetches scene data from the music web API and plays scenes as paged playlists through the
 * PlayinglistManager base. Each request is a sync method that builds a parameter map and calls
 * DataAcquirer, paired with an async form that runs it as a Job on DataRequestThreadPool and hands
 * the result to a listener in onPostRun. playScene and loadMore share mSceneid, mPageNo and
 * mResponsePageNo with getMusicList. Through these fields a late response from an older scene or
 * an older load is dropped, and a failed page is asked for again. Scene lists, smart matching and
 * scene search are one-shot requests that only report to their callers.
 */
package com.baidu.music.onlinedata;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.music.WebConfig;
import com.baidu.music.helper.DataAcquirer;
import com.baidu.music.helper.MusicHelper;
import com.baidu.music.manager.DataRequestThreadPool;
import com.baidu.music.manager.Job;
import com.baidu.music.model.BaseObject;
import com.baidu.music.model.DefaultSceneList;
import com.baidu.music.model.Music;
import com.baidu.music.model.Scene;
import com.baidu.music.model.SceneSongList;
import com.baidu.music.model.SearchSceneResult;
import com.baidu.music.player.StreamPlayer;
import com.baidu.music.util.DeviceUtil;
import com.baidu.utils.TextUtil;

import java.util.HashMap;
import java.util.List;

public class SceneManager extends PlayinglistManager {

	/**
	 * Cache time passed to DataAcquirer for the scene list, smart match and scene song requests.
	 */
	private static final long CACHE_TIME_ONE_SECOND = 1 * 1000;
	private Context mContext;
	private String mSceneid;
	/**
	 * Read once without the lock and, when still null, again inside it; volatile makes a fully
	 * built instance visible to callers that skip the lock.
	 */
	private  static volatile SceneManager instance = null;

	private String tag = SceneManager.class.getSimpleName();
	private String tagg = "SceneManagerVoice";

	private boolean asrWorking = false;


	public interface SceneListListener {
		public void onGetDefaultSceneList(DefaultSceneList scene);
	}

	public interface SceneMusicListListener {
		public void onGetSceneMusicList(Scene scene);
	}

	public interface SearchSceneCallBackListener {

		public void onResult(SearchSceneResult result);
	}

	public interface SmartMatchListener {
		public void onMatchFinish(SceneSongList list);
	}

	public enum DeviceType {
		box,

		headset,
		vehicle,
		furnture,
		other
	}

	private static String BOXTYPE = "1";
	private static String HEADSETTYPE = "2";
	private static String VEHICLETYPE = "3";
	private static String FURNTURETYPE = "4";
	private static String OTHERTYPE = "5";
	

	private int mPageNo = 1;
	// The page of the response being handled, which loadMore may already have moved mPageNo past.
	private int mResponsePageNo = 1;
	private int mPageSize = 50;

	/**
	 * Private so that instances come only from getSceneManagerInstance.
	 */
	private SceneManager(Context context) {
		super(context);
		mContext = context;
	}

	/**
	 * Only the first call's context is kept; later calls return the same instance and ignore their
	 * argument.
	 */
	protected static SceneManager getSceneManagerInstance(Context context){

		if(instance != null){
			return instance;
		}
		synchronized(SceneManager.class) {
			if(instance == null){
				instance = new SceneManager(context);
			}
		}
		return instance;
	
	}
	
	
	
	/**
	 * Page 1 always starts a new playlist, because mGetMusicListListener replaces the list and
	 * plays it when mResponsePageNo is 1. The completion listener makes each finished track move
	 * on with playNext.
	 */
	public void playScene(String sceneid) {
		mSceneid = sceneid;
		mMusicType = MusicListType.play;
		setmCompletionListener(mCompletionListener);
		mPageNo = 1;
		loadData();
		setAdListenTypeAndId("6", sceneid);
	}
	
	@Override
	public void setAdListenTypeAndId(String type, String typeId) {
		super.setAdListenTypeAndId(type, typeId);
	}


	private void loadData() {
		getMusicList(mGetMusicListListener);
	}

	/**
	 * Relies on getMusicList rolling mPageNo back on failure, so calling this again after an error
	 * requests the same page instead of skipping it.
	 */
	@Override
	public void loadMore() {
		mPageNo++;
		loadData();
	}

	/**
	 * Shared by every load: an empty or null page marks the end of the playlist, page 1 replaces
	 * the list and starts playing it, and later pages are appended.
	 */
	private OnGetMusicListListener mGetMusicListListener = new OnGetMusicListListener() {

		@Override
		public void onGetMusicList(List<Music> musiclist) {
			if (musiclist == null || musiclist.isEmpty()) {
				notifyPlayListEnd();
				return;
			}
			// Tests mResponsePageNo rather than mPageNo, since a quick loadMore may already have
			// raised mPageNo while page 1 was still in flight.
			if (mResponsePageNo == 1) {

				setPlayList(musiclist);
				playCurrent();
			} else {
				addPlayList(musiclist);
			}
			notifyLoadEnd();
		}
	};

	private void getMusicList(final OnGetMusicListListener listener) {
		// The scene and page asked for: a response to a scene no longer played, or to a page of
		// a load asked for before the current one, is dropped.
		final String sceneid = mSceneid;
		final int pageNo = mPageNo;
		getSceneMusicListAsync(sceneid, pageNo, mPageSize,
				new SceneMusicListListener() {

					@Override
					public void onGetSceneMusicList(Scene scene) {
						// For example, while page 3 of scene "x" loads, playScene("x") resets
						// mPageNo to 1; the late page-3 response fails 3 > 1 and is ignored.
						if (!TextUtils.equals(sceneid, mSceneid) || pageNo > mPageNo) {
							return;
						}
						// Set before the error check, so a failed response also becomes the page
						// the listener reasons about next.
						mResponsePageNo = pageNo;
						List<Music> list = null;
						// 50000 is the server's success code
						if(scene!=null&&scene.getErrorCode() == BaseObject.OK){	
							list = scene.getItems();
							if (listener!=null) {
								listener.onGetMusicList(list);
							}
						}else{
							// A null response gives neither an error notification nor a listener
							// call; either way the next load asks for the failed page again.
							mPageNo = pageNo - 1;
							if(scene != null){
								notifyError(scene.getErrorCode());
							}
						
						}
						
					}
				});

	}

	/**
	 * Sends songInfos unchanged and returns whatever DataAcquirer yields into a fresh
	 * SceneSongList; no local checks are made.
	 */
	public SceneSongList smartMatchSync(String songInfos) {
		String url = "http://openapi.baidu.com/rest/2.0/music/scene/smartMatch?";
		SceneSongList result = new SceneSongList();

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("songInfos", songInfos);

		return new DataAcquirer<SceneSongList>().acquire(
				mContext, url, params, result, CACHE_TIME_ONE_SECOND);

	}

	/**
	 * The listener receives the result even when it is null or carries an error code.
	 */
	public void smartMatchAsync(final String songInfos,
			final SmartMatchListener smartMatchListener) {
		Job job = new Job() {

			SceneSongList mSceneSongList;

			@Override
			protected void run() {
				mSceneSongList = smartMatchSync(songInfos);

			}

			@Override
			protected void onPostRun() {
				if (smartMatchListener != null) {
					smartMatchListener.onMatchFinish(mSceneSongList);
				}
			}
		};
		DataRequestThreadPool.submit(job);
	}

	/**
	 * Device type becomes a numeric code through getEnumTypeValue, and the device id is sent as
	 * cuid with each call.
	 */
	public DefaultSceneList getDefaultSceneListSync(DeviceType deviceType) {

		String url = "http://openapi.baidu.com/rest/2.0/music/scene/getCategorySceneList?";

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("devicetype", getEnumTypeValue(deviceType));
		params.put("cuid", DeviceUtil.getDeviceId(mContext));
		params.put("from", "android");

		DefaultSceneList result = new DefaultSceneList();
		return new DataAcquirer<DefaultSceneList>()
				.acquire(mContext, url, params, result, CACHE_TIME_ONE_SECOND);

	}

	/**
	 * As with smartMatchAsync, the listener gets the result unfiltered, errors included.
	 */
	public void getDefaultSceneListAsync(final SceneListListener listListener,
			final DeviceType deviceType) {
		Job job = new Job() {
			DefaultSceneList mDefaultSceneList;

			@Override
			protected void run() {
				mDefaultSceneList = getDefaultSceneListSync(deviceType);
			}

			@Override
			protected void onPostRun() {
				if (listListener != null) {
					listListener.onGetDefaultSceneList(mDefaultSceneList);
				}
			}
		};
		DataRequestThreadPool.submit(job);
	}

	/**
	 * Maps each enum constant to its string code, for example vehicle to "3". A null deviceType
	 * throws NullPointerException at the switch, as Java does when it switches on a null enum.
	 */
	private String getEnumTypeValue(DeviceType deviceType) {
		String resultStr = null;
		switch (deviceType) {
		case box:
			resultStr = BOXTYPE;
			break;
		case headset:
			resultStr = HEADSETTYPE;
			break;
		case vehicle:
			resultStr = VEHICLETYPE;
			break;
		case furnture:
			resultStr = FURNTURETYPE;
			break;
		case other:
			resultStr = OTHERTYPE;
			break;
		}
		return resultStr;
	}

	/**
	 * The requested size goes through MusicHelper.getPageSize before it is sent, while tag and
	 * item_id are fixed at "0".
	 */
	private Scene getSceneMusicListSync(String sceneid, int pageNo, int pageSize) {

		Scene scene = new Scene();
		String url = "http://openapi.baidu.com/rest/2.0/music/song/getSmartSongList?";
		int rn = MusicHelper.getPageSize(pageSize);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("tag", "0");
		params.put("scene_id", String.valueOf(sceneid));
		params.put("item_id", "0");
		params.put("page_no", String.valueOf(pageNo));
		params.put("page_size", String.valueOf(rn));

		scene = new DataAcquirer<Scene>().acquire(mContext, url,
				params, scene, CACHE_TIME_ONE_SECOND);
		return scene;
	}

	private void getSceneMusicListAsync(final String sceneid,
			final int pageNo, final int pageSize,
			final SceneMusicListListener listener) {
		Job job = new Job() {
			Scene mScene;

			@Override
			protected void run() {
				mScene = getSceneMusicListSync(sceneid, pageNo, pageSize);
			}

			@Override
			protected void onPostRun() {
				if (listener != null) {
					listener.onGetSceneMusicList(mScene);
				}
			}
		};
		DataRequestThreadPool.submit(job);
	}

	/**
	 * A free-text search with no scene, song or singer filters.
	 */
	public void searchSceneAsync(String searchtext,
			SearchSceneCallBackListener listener) {
		searchScenesAsync(null, null, null, searchtext, listener);
	}

	/**
	 * On success, the listener gets the result if any of scene infos, albums, artists or musics is
	 * non-empty, and null if all are empty. On an error code it calls notifyError and still passes
	 * the result. On a null result nothing is called.
	 */
	public void searchScenesAsync(final String scene, final String song,
			final String singer, final String searchtext,
			final SearchSceneCallBackListener listener) {
		Job job = new Job() {
			SearchSceneResult searchSceneResult;

			@Override
			protected void run() {
				searchSceneResult = searchSceneSync(scene, song, singer,
						searchtext);
			}

			@Override
			protected void onPostRun() {
				if (searchSceneResult != null&&searchSceneResult.getErrorCode() == BaseObject.OK){
					if (searchSceneResult.mSceneInfos != null
							&& searchSceneResult.mSceneInfos.size() > 0) {

						if (listener != null)
							listener.onResult(searchSceneResult);
					} else if (searchSceneResult.mAlbums != null
							&& searchSceneResult.mAlbums.size() > 0) {
						if (listener != null)
							listener.onResult(searchSceneResult);
					} else if (searchSceneResult.mArtists != null
							&& searchSceneResult.mArtists.size() > 0) {
						if (listener != null)
							listener.onResult(searchSceneResult);
					} else if (searchSceneResult.mMusics != null
							&& searchSceneResult.mMusics.size() > 0) {

						if (listener != null)
							listener.onResult(searchSceneResult);
					} else {
						if (listener != null)
							listener.onResult(null);
					}
				}else{
					if(searchSceneResult != null){
						notifyError(searchSceneResult.getErrorCode());
						if (listener != null)
							listener.onResult(searchSceneResult);
					}
					
				}
			}
		};
		DataRequestThreadPool.submit(job);

	}

	private SearchSceneResult searchSceneSync(String scene, String song,
			String singer, String searchtext) {
		SearchSceneResult searchScene = new SearchSceneResult();
		String url = "http://openapi.baidu.com/rest/2.0/music/search/scene?";
		HashMap<String, String> params = new HashMap<String, String>();
		// "raw_text", "scene", "song" and "singer" are left out when empty. A cache time of 0 is
		// passed, unlike the other scene requests.
		if (!TextUtil.isEmpty(searchtext)) {
			params.put("raw_text", searchtext);
		}
		if (!TextUtil.isEmpty(scene)) {
			params.put(WebConfig.SEARCH_SCENE, scene);
		}
		if (!TextUtil.isEmpty(song)) {
			params.put(WebConfig.SEARCH_SONG, song);
		}
		if (!TextUtil.isEmpty(singer)) {
			params.put(WebConfig.SEARCH_SINGER, singer);
		}
		params.put("from", "android");
		
		searchScene = new DataAcquirer<SearchSceneResult>()
				.acquire(mContext, url, params, searchScene, 0L);

		return searchScene;
	}

	/**
	 * Installed by playScene so that playback moves through the scene playlist track by track.
	 */
	StreamPlayer.OnCompletionListener mCompletionListener = new StreamPlayer.OnCompletionListener() {
		@Override
		public void onCompletion() {
			playNext();
		}
	};
	
	
}
