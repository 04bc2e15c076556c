/*
 * Wraps the channel list of a radio catalog response: parse hands the "channellist" array to
 * JSONHelper with a Channel prototype, and calculateMemSize sums the channels' own estimates.
 */
package com.baidu.music.model;

import com.baidu.music.helper.JSONHelper;
import com.baidu.utils.CollectionUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The radio catalog: the channels read from "channellist".
 */
public class RadioList extends BaseObject {

    public List<Channel> mItems;

    public List<Channel> getItems() {
        return mItems;
    }

    public void setItems(List<Channel> items) {
        mItems = items;
    }

    @Override
    public String toString() {
        return "RadioList [mErrorCode=" + mErrorCode + ", mErrorDescription=" + mErrorDescription + ", mItems="
                + mItems + "]";
    }

    @Override
    public long calculateMemSize() {
        long result = 0;
        if (CollectionUtil.isEmpty(mItems)) {
            return result;
        }
        for (Channel c : mItems) {
            if (c != null) {
                result += c.calculateMemSize();
            }
        }
        return result;
    }

    @Override
    protected void parse(JSONObject jsonObj) {
        // optJSONArray returns null when the key is missing or is not an array, and that null is
        // passed on to JSONHelper as is.
        JSONArray jsonItems = jsonObj.optJSONArray("channellist");
        setItems(new JSONHelper<Channel>().parseJSONArray(jsonItems, new Channel()));
    }
}
