/*
 * Parses the "result" array of a response into SceneSong entries and uses the sum of their own
 * size estimates as its memory estimate. parse fills mSceneSongList through JSONHelper, and
 * calculateMemSize later walks that list.
 */
package com.baidu.music.model;

import com.baidu.music.helper.JSONHelper;
import com.baidu.utils.CollectionUtil;

import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SceneSongList extends BaseObject {
	public List<SceneSong> mSceneSongList;

	@Override
	public String toString() {
		return "SceneSongList [mErrorCode=" + mErrorCode + ", mErrorDescription="
				+ mErrorDescription + ", mSceneSongList="
				+ mSceneSongList
				+ "]";
	}

	@Override
	public long calculateMemSize() {
		long size = 0;
		
		// A null or empty list gives 0. Null entries inside the list are skipped below rather than
		// counted.
		if (CollectionUtil.isEmpty(mSceneSongList)) {
			return size;
		}
		
		Iterator<SceneSong> iter = mSceneSongList.iterator();
		SceneSong sceneSong;
		while (iter.hasNext()) {
			sceneSong = iter.next();
			if (sceneSong != null) {
				size += sceneSong.calculateMemSize();
			}
		}
		return size;
	}

	@Override
	protected void parse(JSONObject obj) {
		JSONArray array = obj.optJSONArray("result");
		JSONHelper<SceneSong> helper = new JSONHelper<SceneSong>();
		mSceneSongList = helper.parseJSONArray(array, new SceneSong());
	}
	
}
