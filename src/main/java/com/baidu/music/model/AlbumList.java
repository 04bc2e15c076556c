package com.baidu.music.model;

import com.baidu.music.helper.JSONHelper;
import com.baidu.utils.CollectionUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One page of albums, read from "albumlist", with the total from "albumnums".
 */
public class AlbumList extends BaseObject {

    public int mCount;
    public List<Album> mItems;

    public List<Album> getItems() {
        return mItems;
    }

    public void setItems(List<Album> items) {
        mItems = items;
    }

    public int getCount() {
        return mCount;
    }

    @Override
    public String toString() {
        return "AlbumList [mErrorCode=" + mErrorCode + ", mErrorDescription=" + mErrorDescription + ", mCount=" + mCount
                + ", mItems=" + mItems + "]";
    }

    @Override
    public long calculateMemSize() {
        long result = 4;
        if (CollectionUtil.isEmpty(mItems)) {
            return result;
        }
        for (Album c : mItems) {
            if (c != null) {
                result += c.calculateMemSize();
            }
        }
        return result;
    }

    @Override
    protected void parse(JSONObject jsonObj) {
        // optInt reads the total as a number or a numeric string, and gives 0 otherwise.
        mCount = jsonObj.optInt("albumnums");
        JSONArray jsonItems = jsonObj.optJSONArray("albumlist");
        List<Album> list = new JSONHelper<Album>().parseJSONArray(jsonItems, new Album());
        // The list size stands in when no positive total came with the page.
        if (mCount <= 0 && !CollectionUtil.isEmpty(list)) {
            mCount = list.size();
        }
        setItems(list);
    }
}
