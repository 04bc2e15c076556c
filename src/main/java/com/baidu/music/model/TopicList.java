package com.baidu.music.model;

import com.baidu.music.helper.JSONHelper;
import com.baidu.utils.CollectionUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One page of topics, read from "content", with the total from "total".
 */
public class TopicList extends BaseObject {

    public int mCount;
    public List<Topic> mItems;

    public List<Topic> getItems() {
        return mItems;
    }

    public void setItems(List<Topic> items) {
        mItems = items;
    }

    public int getCount() {
        return mCount;
    }

    @Override
    public String toString() {
        return "TopicList [mErrorCode=" + mErrorCode + ", mErrorDescription=" + mErrorDescription + ", mCount=" + mCount
                + ", mItems=" + mItems + "]";
    }

    @Override
    public long calculateMemSize() {
        long result = 4;
        if (CollectionUtil.isEmpty(mItems)) {
            return result;
        }
        for (Topic c : mItems) {
            if (c != null) {
                result += c.calculateMemSize();
            }
        }
        return result;
    }

    @Override
    protected void parse(JSONObject jsonObj) {
        // optInt reads the total as a number or a numeric string, and gives 0 otherwise.
        mCount = jsonObj.optInt("total");
        JSONArray jsonItems = jsonObj.optJSONArray("content");
        List<Topic> list = new JSONHelper<Topic>().parseJSONArray(jsonItems, new Topic());
        // The list size stands in when no positive total came with the page.
        if (mCount <= 0 && !CollectionUtil.isEmpty(list)) {
            mCount = list.size();
        }
        setItems(list);
    }
}
