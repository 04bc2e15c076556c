/*
 * Parses a paged list of playlists from the response's result object. The total and havemore
 * counts are read from strings, and the content array becomes PlaylistItems through JSONHelper.
 * calculateMemSize adds four for each of the two counts to the size estimates of the items.
 */
package com.baidu.music.model;

import com.baidu.music.helper.JSONHelper;
import com.baidu.utils.CollectionUtil;
import com.baidu.utils.TextUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Playlist extends BaseObject {
    
    /**
     * Total playlists given by the server; 0 when the field is missing or empty.
     */
    private int mTotal;
    /**
     * Numeric value read from havemore; 0 when absent.
     */
    private int mHavemore;
    private String mTag;
    
    /**
     * Set only by setItems or parse.
     */
    private List<PlaylistItems> mItems;
    
    public String getTag() {
        return mTag;
    }
    public void setTag(String tag) {
        this.mTag = tag;
    }
    public int getTotal() {
        return mTotal;
    }
    public void setTotal(int mTotal) {
        this.mTotal = mTotal;
    }
    public int getHavemore() {
        return mHavemore;
    }
    public void setHavemore(int mHavemore) {
        this.mHavemore = mHavemore;
    }
    public List<PlaylistItems> getItems() {
        return mItems;
    }
    public void setItems(List<PlaylistItems> mItems) {
        this.mItems = mItems;
    }
    
    @Override
    public String toString() {
        return "MusicList [mErrorCode=" + mErrorCode + ", mErrorDescription=" + mErrorDescription 
                + "mTotal=" + mTotal + "mHavemore=" + mHavemore + ", mItems=" + mItems + "]";
    }

    @Override
    public long calculateMemSize() {
        long result = 0;
        result += 4;
        result += 4;
        if (CollectionUtil.isEmpty(mItems)) {
            return result;
        }
        for (PlaylistItems c: mItems) {
            if (c != null) {
                result += c.calculateMemSize();
            }
        }
        return result;
    }

    @Override
    protected void parse(JSONObject jsonObj) {
        try {
            // A missing or non-object result throws JSONException. The catch below handles it, and
            // every field keeps its previous value.
            JSONObject obj = jsonObj.getJSONObject("result");
            String total = obj.optString("total");
            // Only JSONException is caught, so a non-numeric total or havemore throws
            // NumberFormatException out of parse.
            mTotal=TextUtil.isEmpty(total) ? 0 : Integer.parseInt(total);
            String havemore = obj.optString("havemore");
            mHavemore=TextUtil.isEmpty(havemore) ? 0 : Integer.parseInt(havemore);
            JSONArray jsonItems = obj.optJSONArray("content");
            JSONHelper<PlaylistItems> helper = new JSONHelper<PlaylistItems>();
            List<PlaylistItems> musicList = helper.parseJSONArray(jsonItems, new PlaylistItems());
            setItems(musicList);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
