/*
 * Parses the "songinfo" array under a reply's "result" into LrcPic items through JSONHelper; the
 * memory estimate is always 0.
 */
package com.baidu.music.model;

import com.baidu.music.helper.JSONHelper;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 歌词列表返回值模型
 */
public class LrcPicList extends BaseObject {

	private List<LrcPic> mItems;

	@Override
	public long calculateMemSize() {
		return 0;
	}

	@Override
	protected void parse(JSONObject jsonObj) {
		try {
			// A missing or non-object "result" throws here, and the catch leaves mItems as it was,
			// which is null on a fresh object.
			JSONObject jsonResult = jsonObj.getJSONObject("result");

			// 得到arraynode
			JSONArray array = jsonResult.optJSONArray("songinfo");
			List<LrcPic> lrcPics = new JSONHelper<LrcPic>().parseJSONArray(
					array, new LrcPic());
			setItems(lrcPics);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	public List<LrcPic> getItems() {
		return mItems;
	}

	private void setItems(List<LrcPic> items) {
		mItems = items;
	}

}
