/*
 * Parses a page of song lists from "play_list", each read as a Songlist, along with a count.
 * calculateMemSize always reports 0.
 */
package com.baidu.music.model;

import com.baidu.music.helper.JSONHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SonglistList extends BaseObject {
    int count;
    List<Songlist> songlists = new ArrayList<Songlist>();

	public int getCount() {
		return count;
	}


	public List<Songlist> getSonglists() {
		return songlists;
	}

	@Override
	public long calculateMemSize() {
		return 0;
	}

	@Override
	protected void parse(JSONObject obj) {
		count = obj.optInt("total");
	    if (!obj.has("play_list")) {
			return;
		}
		JSONArray array = obj.optJSONArray("play_list");
		JSONHelper<Songlist> helper = new JSONHelper<Songlist>();
		songlists = helper.parseJSONArray(array, new Songlist());
		// The count is replaced by the number of parsed entries. So "total" survives only when
		// "play_list" is absent, and a null parse result gives 0.
		count = songlists == null ? 0 : songlists.size();
	}
}
