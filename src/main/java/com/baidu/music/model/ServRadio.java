/*
 * Parses a radio-channel response into a status, channel name, short name and song list. parse
 * first expects "result" to be an object. If reading it fails, it falls back to treating "result"
 * as an array of songs. calculateMemSize counts the three strings by length and adds each song's
 * own size.
 */
package com.baidu.music.model;

import com.baidu.music.helper.JSONHelper;
import com.baidu.utils.CollectionUtil;

import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServRadio  extends BaseObject{

	private String mStatus;
	private String mChName;
	private String mChSname;
	private List<Music> mItems;


	public String getStatus() {
		return mStatus;
	}

	public void setStatus(String status) {
		this.mStatus = status;
	}

	public String getCh_name() {
		return mChName;
	}

	public void setCh_name(String ch_name) {
		this.mChName = ch_name;
	}

	public String getCh_sname() {
		return mChSname;
	}
	
	public void setCh_sname(String ch_sname) {
		this.mChSname = ch_sname;
	}

	public List<Music> getItems() {
		return mItems;
	}

	public void setItems(List<Music> mItems) {
		this.mItems = mItems;
	}

	@Override
	public String toString() {
		return "MusicList [mErrorCode=" + mErrorCode + ", mErrorDescription="
				+ mErrorDescription + ", mStatus=" + mStatus + ", mChName="
				+ mChName + ", mChSname=" + mChSname + ", mItems=" + mItems + "]";
	}

	/**
	 * For example, status "ok", a 5-char name, a null short name and no items give 2 + 5 + 0 = 7.
	 */
	public long calculateMemSize() {
		long size = 0;
		size += (mStatus == null ? 0 : mStatus.length());
		size += (mChName == null ? 0 : mChName.length());
		size += (mChSname == null ? 0 : mChSname.length());
		
		if (CollectionUtil.isEmpty(mItems)) {
			return size;
		}
		
		Iterator<Music> iter = mItems.iterator();
		Music music;
		while (iter.hasNext()) {
			music = iter.next();
			if (music != null) {
				size += music.calculateMemSize();
			}
		}
		return size;
	}

	@Override
	protected void parse(JSONObject json) {
		try {
			// getJSONObject throws JSONException when "result" is missing or is not an object.
			// Control then jumps to the catch block, which reads "result" as an array.
			JSONObject obj = json.getJSONObject("result");
			// optString yields an empty string, not null, for a missing key. So after this branch
			// the three strings are never null.
			mStatus = obj.optString("status");
			mChName = obj.optString("ch_name");
			mChSname = obj.optString("ch_sname");
			JSONArray array = obj.optJSONArray("songinfo");
			if (array != null) {
				JSONHelper<Music> helper = new JSONHelper<Music>();
				List<Music> list = helper.parseJSONArray(array, new Music());
				setItems(list);
			}
			// "list" is read after "songinfo". When both are present, the songs from "list"
			// replace those from "songinfo".
			JSONArray arraylist = obj.optJSONArray("list");
			if (arraylist != null) {
				JSONHelper<Music> helper = new JSONHelper<Music>();
				List<Music> list = helper.parseJSONArray(arraylist, new Music());
				setItems(list);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// On this path the status and names stay as they were. Only the items are set, and
			// only if "result" is an array.
			JSONArray arraylist = json.optJSONArray("result");
			if (arraylist != null) {
				JSONHelper<Music> helper = new JSONHelper<Music>();
				List<Music> list = helper.parseJSONArray(arraylist, new Music());
				setItems(list);
			}
		}
		
	}

}
