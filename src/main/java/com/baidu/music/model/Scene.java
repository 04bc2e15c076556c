/*
 * Parses a song list from the songlist array into Music objects through JSONHelper. It looks in
 * the result child when one exists and otherwise in the top-level object. calculateMemSize sums
 * the estimates of the non-null songs.
 */
package com.baidu.music.model;

import com.baidu.music.helper.JSONHelper;
import com.baidu.music.util.LogUtil;
import com.baidu.utils.CollectionUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Scene extends BaseObject {

    /**
     * Null until setItems runs or parse finds songlist; addItem needs it set.
     */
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
        return "Scene [mErrorCode=" + mErrorCode + ", mErrorDescription=" + mErrorDescription + ", mItems=" + mItems
                + "]";
    }

    @Override
    public long calculateMemSize() {
        long result = 0;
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
       
        // A payload without songlist leaves mItems as it was.
        if(!jsonObj.has("songlist")){
        	return ;
        }
        JSONArray jsonItems = jsonObj.optJSONArray("songlist");
        JSONHelper<Music> helper = new JSONHelper<Music>();
        List<Music> musicList = helper.parseJSONArray(jsonItems, new Music());
        setItems(musicList);
    }
}
