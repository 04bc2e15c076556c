/*
 * Reads the descriptions of the charts: parse passes the "content" array to JSONHelper with a
 * TopListDescription prototype, and the nested class parses each element into four strings.
 * calculateMemSize walks the same nesting, adding each description's character counts and skipping
 * null entries. The outer list carries no fields of its own beyond the inherited error code and
 * description.
 */
package com.baidu.music.model;

import com.baidu.music.helper.JSONHelper;
import com.baidu.utils.CollectionUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The descriptions of the top lists, read from "content": one per chart type.
 */
public class TopListDescriptionList extends BaseObject {

    public List<TopListDescription> mItems;

    public List<TopListDescription> getItems() {
        return mItems;
    }

    public void setItems(List<TopListDescription> items) {
        mItems = items;
    }

    @Override
    public String toString() {
        return "TopListDescriptionList [mErrorCode=" + mErrorCode + ", mErrorDescription=" + mErrorDescription
                + ", mItems=" + mItems + "]";
    }

    @Override
    public long calculateMemSize() {
        long result = 0;
        if (CollectionUtil.isEmpty(mItems)) {
            return result;
        }
        for (TopListDescription c : mItems) {
            if (c != null) {
                result += c.calculateMemSize();
            }
        }
        return result;
    }

    @Override
    protected void parse(JSONObject jsonObj) {
        // optJSONArray yields null both when "content" is missing and when it holds something
        // other than an array.
        JSONArray jsonItems = jsonObj.optJSONArray("content");
        setItems(new JSONHelper<TopListDescription>().parseJSONArray(jsonItems, new TopListDescription()));
    }

    /**
     * One chart: its type (see TopListManager.EXTRA_TYPE_*), name, comment and picture.
     */
    public static class TopListDescription extends BaseObject {

        public String mType;
        public String mName;
        public String mComment;
        public String mPic;

        @Override
        public String toString() {
            return "TopListDescription [mType=" + mType + ", mName=" + mName + ", mComment=" + mComment
                    + ", mPic=" + mPic + "]";
        }

        @Override
        public long calculateMemSize() {
            long size = 0;
            size += mType == null ? 0 : mType.length();
            size += mName == null ? 0 : mName.length();
            size += mComment == null ? 0 : mComment.length();
            size += mPic == null ? 0 : mPic.length();
            return size;
        }

        @Override
        protected void parse(JSONObject obj) {
            // A missing key becomes an empty string through optString, and the type stays text
            // even when the JSON holds it as a number.
            mType = obj.optString("type");
            mName = obj.optString("name");
            mComment = obj.optString("comment");
            mPic = obj.optString("pic");
        }
    }
}
