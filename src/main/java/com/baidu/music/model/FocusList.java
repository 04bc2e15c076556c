/*
 * Parses the focus-poster response into Focus items and estimates their memory size. parse hands
 * the "focuslist" array to JSONHelper with a new Focus, and calculateMemSize adds up each item's
 * string lengths.
 */
package com.baidu.music.model;

import com.baidu.music.helper.JSONHelper;
import com.baidu.utils.CollectionUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The focus posters, read from "focuslist".
 */
public class FocusList extends BaseObject {

    public List<Focus> mItems;

    public List<Focus> getItems() {
        return mItems;
    }

    public void setItems(List<Focus> items) {
        mItems = items;
    }

    @Override
    public String toString() {
        return "FocusList [mErrorCode=" + mErrorCode + ", mErrorDescription=" + mErrorDescription + ", mItems="
                + mItems + "]";
    }

    @Override
    public long calculateMemSize() {
        // Starts at 0, not 4 as AlbumList does, since there is no count field; a null or empty
        // list gives 0.
        long result = 0;
        if (CollectionUtil.isEmpty(mItems)) {
            return result;
        }
        for (Focus c : mItems) {
            // Null items are skipped; a Focus with title "ab", pic "cde" and empty type and code
            // adds 2 + 3 = 5.
            if (c != null) {
                result += c.calculateMemSize();
            }
        }
        return result;
    }

    @Override
    protected void parse(JSONObject jsonObj) {
        // optJSONArray gives null when "focuslist" is missing or not an array, and that null is
        // passed on to parseJSONArray.
        JSONArray jsonItems = jsonObj.optJSONArray("focuslist");
        setItems(new JSONHelper<Focus>().parseJSONArray(jsonItems, new Focus()));
    }

    /**
     * One poster: its title and picture, and what it points at (a type and that item's code).
     */
    public static class Focus extends BaseObject {

        public String mTitle;
        public String mPicture;
        public String mType;
        public String mCode;

        @Override
        public String toString() {
            return "Focus [mTitle=" + mTitle + ", mPicture=" + mPicture + ", mType=" + mType + ", mCode=" + mCode
                    + "]";
        }

        @Override
        public long calculateMemSize() {
            long size = 0;
            size += mTitle == null ? 0 : mTitle.length();
            size += mPicture == null ? 0 : mPicture.length();
            size += mType == null ? 0 : mType.length();
            size += mCode == null ? 0 : mCode.length();
            return size;
        }

        @Override
        protected void parse(JSONObject obj) {
            // optString gives "" for a missing key, so after parse these fields are empty strings
            // rather than null and add 0 in calculateMemSize.
            mTitle = obj.optString("title");
            mPicture = obj.optString("pic");
            mType = obj.optString("type");
            mCode = obj.optString("code");
        }
    }
}
