/*
 * Describes one song list: its id, title, creation time, song count and songs. parse accepts
 * either a wrapper with a "songlist" object or the list fields at the top level. It fills songs
 * only when the top level has a "songlist" key. calculateMemSize always reports 0.
 */
package com.baidu.music.model;

import com.baidu.music.helper.JSONHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Songlist extends BaseObject {
    String songlistId;


    String title;
    String createTime;
    int count;
    List<Music> songs = new ArrayList<Music>();

	public String getSonglistId() {
		return songlistId;
	}

	public String getTitle() {
		return title;
	}

	public String getCreateTime() {
		return createTime;
	}

	public int getCount() {
		return count;
	}

	public List<Music> getSongs() {
		return songs;
	}

	@Override
	public long calculateMemSize() {
		return 0;
	}

	@Override
	protected void parse(JSONObject obj) {
		// Falls back to the outer object, so the flat form and the wrapped form both fill the same
		// fields.
		JSONObject jsonObj = obj.optJSONObject("songlist");
		if (jsonObj == null) {
			jsonObj = obj;
		}
		songlistId = jsonObj.optString("id");
	    if (songlistId != null) {
			songlistId = songlistId.trim();
		}
	    title = jsonObj.optString("title");
	    createTime = jsonObj.optString("create_time");
	    count = jsonObj.optInt("song_count");
	    // Without a top-level "songlist" key, songs keeps its earlier value, which starts as an
	    // empty list.
	    if (!obj.has("songlist")) {
			return;
		}
		JSONArray array = obj.optJSONArray("songlist");
		JSONHelper<Music> helper = new JSONHelper<Music>();
		songs = helper.parseJSONArray(array, new Music());
	}
}
