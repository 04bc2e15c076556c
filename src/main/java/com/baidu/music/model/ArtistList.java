package com.baidu.music.model;

import com.baidu.music.helper.JSONHelper;
import com.baidu.utils.CollectionUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One page of artists, read from "artistlist", with the total from "artistnums".
 */
public class ArtistList extends BaseObject {

    public int mCount;
    public List<Artist> mItems;

    public List<Artist> getItems() {
        return mItems;
    }

    public void setItems(List<Artist> items) {
        mItems = items;
    }

    public int getCount() {
        return mCount;
    }

    @Override
    public String toString() {
        return "ArtistList [mErrorCode=" + mErrorCode + ", mErrorDescription=" + mErrorDescription + ", mCount=" + mCount
                + ", mItems=" + mItems + "]";
    }

    @Override
    public long calculateMemSize() {
        long result = 4;
        if (CollectionUtil.isEmpty(mItems)) {
            return result;
        }
        for (Artist c : mItems) {
            if (c != null) {
                result += c.calculateMemSize();
            }
        }
        return result;
    }

    @Override
    protected void parse(JSONObject jsonObj) {
        // optInt reads the total as a number or a numeric string, and gives 0 otherwise.
        mCount = jsonObj.optInt("artistnums");
        JSONArray jsonItems = jsonObj.optJSONArray("artistlist");
        List<Artist> list = new JSONHelper<Artist>().parseJSONArray(jsonItems, new Artist());
        // The list size stands in when no positive total came with the page.
        if (mCount <= 0 && !CollectionUtil.isEmpty(list)) {
            mCount = list.size();
        }
        setItems(list);
    }
}
