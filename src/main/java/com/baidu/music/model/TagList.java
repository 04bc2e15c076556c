package com.baidu.music.model;

import com.baidu.utils.CollectionUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The tag catalog: the tag names read from "taglist". Each name can be passed to TagManager.playTag.
 */
public class TagList extends BaseObject {

    public List<String> mItems;

    public List<String> getItems() {
        return mItems;
    }

    public void setItems(List<String> items) {
        mItems = items;
    }

    @Override
    public String toString() {
        return "TagList [mErrorCode=" + mErrorCode + ", mErrorDescription=" + mErrorDescription + ", mItems=" + mItems
                + "]";
    }

    @Override
    public long calculateMemSize() {
        long result = 0;
        if (CollectionUtil.isEmpty(mItems)) {
            return result;
        }
        for (String c : mItems) {
            result += ((c == null) ? 0 : c.length());
        }
        return result;
    }

    @Override
    protected void parse(JSONObject jsonObj) {
        JSONArray jsonItems = jsonObj.optJSONArray("taglist");
        // Like JSONHelper, a missing or empty array gives null rather than an empty list.
        if (jsonItems == null || jsonItems.length() == 0) {
            setItems(null);
            return;
        }
        List<String> list = new ArrayList<String>();
        for (int i = 0; i < jsonItems.length(); i++) {
            list.add(jsonItems.optString(i));
        }
        setItems(list);
    }
}
