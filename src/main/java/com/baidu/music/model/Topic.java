/*
 * Holds a topic: name, pictures, description, creation time, code and the songs under "list".
 * parse reads every string field and always replaces the song list. calculateMemSize counts five
 * of the string fields by length and adds each song's own size.
 */
package com.baidu.music.model;

import com.baidu.music.helper.JSONHelper;
import com.baidu.utils.CollectionUtil;

import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Topic extends BaseObject {
	public String mName;
	public String mPicture;
	public String mDescription;
	public String mCreateTime;
	public String mCode;
	public String mPicSmall;
	public String mPic640;
	public List<Music> mItems;

	/**
	 * mItems has no initial list, so this needs parse or setItems to have run first with a
	 * non-null list.
	 */
	public void addMusic(Music item) {
		mItems.add(item);
	}

	public List<Music> getMusicList() {
		return mItems;
	}

	public void setItems(List<Music> musicList) {
		this.mItems = musicList;
	}

	public String toString() {
		return "Topic [mErrorCode=" + mErrorCode + ", mErrorDescription="
				+ mErrorDescription + ", mAlbumName=" + mName
				+ ", mAlbumPic=" + mPicture + ", mDesc=" + mDescription
				+ ", mCreateTime=" + mCreateTime + ", mCode=" + mCode
				+ ", mSongItems=" + mItems + "]";
	}

	@Override
	public long calculateMemSize() {
		long size = 0;

		// For example, name "abc", code "x7", the other counted strings empty and no songs give 3
		// + 2 = 5.
		size += (mName == null ? 0 : mName.length());
		size += (mPicture == null ? 0 : mPicture.length());
		size += (mDescription == null ? 0 : mDescription.length());
		size += (mCreateTime == null ? 0 : mCreateTime.length());
		size += (mCode == null ? 0 : mCode.length());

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
	protected void parse(JSONObject obj) {
		mCreateTime = obj.optString("createTime");
		mName = obj.optString("name");
		mPicture = obj.optString("pic");
		mCode = obj.optString("code");
		mDescription = obj.optString("desc");
		mPicSmall = obj.optString("pic_qq");
		mPic640 = obj.optString("pic_s640");

		// optJSONArray gives null for a missing or non-array "list". The helper's result is stored
		// whatever it is, replacing any earlier songs.
		JSONArray array = obj.optJSONArray("list");
		JSONHelper<Music> helper = new JSONHelper<Music>();
		List<Music> list = helper.parseJSONArray(array, new Music());
		setItems(list);
	}
}
