/*
 * Holds the outcome of a scene search: scene descriptions, songs, albums and artists read from
 * result.scene_info, plus a scene id and title. parse fills the lists only on a success code, and
 * replaces each one only when its key is present. calculateMemSize adds the lengths of the two
 * strings to the nested size of each list. addItem and getItems let callers build or read the song
 * list directly.
 */
package com.baidu.music.model;

import com.baidu.music.helper.JSONHelper;
import com.baidu.utils.CollectionUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchSceneResult extends BaseObject {
	
	/**
	 * Starts as an empty list so addItem works before any parse. A parse that finds "song_list"
	 * swaps in a new list, so items added earlier are dropped.
	 */
	public List<Music> mMusics = new ArrayList<Music>();
	public List<Artist> mArtists;
	public List<Album> mAlbums;
	public List<SceneInfo> mSceneInfos;
	public String mSceneTitle;
	public String mSceneId;
	
	public void addItem(Music item) {
        mMusics.add(item);
    }

    public List<Music> getItems() {
        return mMusics;
    }

	/**
	 * Counts the two id and title strings by character length, then adds the nested sizes of each
	 * list. Null strings, null or empty lists and null entries add nothing.
	 */
	@Override
	public long calculateMemSize() {
		long size = 0;
		
		size += (mSceneId == null ? 0 : mSceneId.length());
		size += (mSceneTitle == null ? 0 : mSceneTitle.length());
		
		if (!CollectionUtil.isEmpty(mSceneInfos)) {
			Iterator<SceneInfo> sceneInfoIter = mSceneInfos.iterator();
			SceneInfo sceneinfo;
			while (sceneInfoIter.hasNext()) {
				sceneinfo = sceneInfoIter.next();
				if (sceneinfo != null) {
					size += sceneinfo.calculateMemSize();
				}
			}
		}
		
		if (!CollectionUtil.isEmpty(mMusics)) {
			Iterator<Music> iter = mMusics.iterator();
			Music music;
			while (iter.hasNext()) {
				music = iter.next();
				if (music != null) {
					size += music.calculateMemSize();
				}
			}
		}
		
		if (!CollectionUtil.isEmpty(mAlbums)) {
			Iterator<Album> albumIter = mAlbums.iterator();
			Album album;
			while (albumIter.hasNext()) {
				album = albumIter.next();
				if (album != null) {
					size += album.calculateMemSize();
				}
			}
		}
		
		// Artists are counted last, so an empty artist list can return early without skipping
		// another list.
		if (CollectionUtil.isEmpty(mArtists)) {
			return size;
		}
		
		Iterator<Artist> artistIter = mArtists.iterator();
		Artist artist;
		while (artistIter.hasNext()) {
			artist = artistIter.next();
			if (artist != null) {
				size += artist.calculateMemSize();
			}
		}
		return size;
	}

	@Override
	protected void parse(JSONObject obj) {
		// A missing error_code reads as 0 through optInt. Any code other than SERVER_SUCCESS
		// leaves every field as it was before the call.
		int errorCode = obj.optInt("error_code");
		if (SERVER_SUCCESS != errorCode) {
			return;
		}
		JSONObject resultJson = obj.optJSONObject("result");
		if(resultJson.has("scene_info")){
			JSONObject sceneInfoJson = resultJson.optJSONObject("scene_info");
			// Each list is replaced only when its key exists. A key that is absent keeps the
			// previous value, which is null for all but mMusics.
			if(sceneInfoJson.has("scene_list")){
				JSONArray array = sceneInfoJson.optJSONArray("scene_list");
				JSONHelper<SceneInfo> helper = new JSONHelper<SceneInfo>();
				mSceneInfos =helper.parseJSONArray(array, new SceneInfo());
			}
			if(sceneInfoJson.has("song_list")){
				JSONArray array = sceneInfoJson.optJSONArray("song_list");
				JSONHelper<Music> helper = new JSONHelper<Music>();
				mMusics = helper.parseJSONArray(array, new Music());
			}
			if(sceneInfoJson.has("album_list")){
				JSONArray array = sceneInfoJson.optJSONArray("album_list");
				JSONHelper<Album> helper = new JSONHelper<Album>();
				mAlbums = helper.parseJSONArray(array, new Album());
			}
			if(sceneInfoJson.has("artist_list")){
				JSONArray array = sceneInfoJson.optJSONArray("artist_list");
				JSONHelper<Artist> helper = new JSONHelper<Artist>();
				mArtists = helper.parseJSONArray(array, new Artist());
			}
		}
	}

}
