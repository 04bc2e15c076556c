/*
 * Parses recommended songs. The payload is either the top-level object or its result child. The
 * count is kept as the raw string, and the list array becomes Music objects through JSONHelper.
 * calculateMemSize adds the length of the count string to the song estimates and logs each song as
 * it goes.
 */
package com.baidu.music.model;

import com.baidu.music.helper.JSONHelper;
import com.baidu.music.util.LogUtil;
import com.baidu.utils.CollectionUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecommandSongList extends BaseObject {

    /**
     * String form of the count; empty when the key is missing.
     */
    public String mMusicCount;
    public List<Music> mItems;

    public void addItem(Music c) {
        mItems.add(c);
    }

    public List<Music> getItems() {
        return mItems;
    }

    public void setItems(List<Music> c) {
        mItems = c;
    }

    @Override
    public String toString() {
        return "RecommandSongList [mErrorCode=" + mErrorCode + ", mErrorDescription=" + mErrorDescription
                + ", mCount=" + mMusicCount + ", mItems=" + mItems + "]";
    }

    @Override
    public long calculateMemSize() {
        long result = 0;
        result += ((mMusicCount == null) ? 0 : mMusicCount.length());
        if (CollectionUtil.isEmpty(mItems)) {
            return result;
        }
        for (Music c : mItems) {
            // Logs every entry, null ones included, before the null check.
            LogUtil.d("caculateMemSize in Channel...music : " + c);
            if (c != null) {
                result += c.calculateMemSize();
            }
        }
        return result;
    }

    @Override
    protected void parse(JSONObject obj) {
        JSONObject jsonObj = obj;
        if (obj.has("result")) {
            jsonObj = obj.optJSONObject("result");
        }
        mMusicCount = jsonObj.optString("count");
        // Without a list key, mItems keeps its previous value.
        if(!jsonObj.has("list")){
        	return ;
        }
        JSONArray jsonItems = jsonObj.optJSONArray("list");
        JSONHelper<Music> helper = new JSONHelper<Music>();
        List<Music> musicList = helper.parseJSONArray(jsonItems, new Music());
        setItems(musicList);
    }
}
