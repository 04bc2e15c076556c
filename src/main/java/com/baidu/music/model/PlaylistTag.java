/*
 * Reads the result array of a response as a list of tag strings. calculateMemSize counts their
 * total characters.
 */
package com.baidu.music.model;

import com.baidu.utils.CollectionUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlaylistTag extends BaseObject {
    
    /**
     * Null after parse when the response has no result array or the array is empty.
     */
    private List<String> mItems;
    
    
    public List<String> getItems() {
        return mItems;
    }
    public void setItems(List<String> mTagList) {
        this.mItems = mTagList;
    }
    @Override
    public long calculateMemSize() {
        long result = 0;
        if (CollectionUtil.isEmpty(mItems)) {
            return result;
        }
        for (String c: mItems) {
            result += ((c == null) ? 0 : c.length());
        }
        return result;
    }
    
    @Override
    public String toString() {
        return "MusicList [mErrorCode=" + mErrorCode + ", mErrorDescription=" 
                + mErrorDescription + ", mItems=" + mItems + "]";
    }
    @Override
    protected void parse(JSONObject jsonObj) {
        JSONArray jsonItems = jsonObj.optJSONArray("result");
        List<String> tagList = parseJSONArray(jsonItems);
        setItems(tagList);
    }
    
    /**
     * Returns null, not an empty list, for a null or empty array. An element that getString
     * rejects is printed and skipped, so the list may be shorter than the array.
     */
    private List<String> parseJSONArray(JSONArray jsonArray) {
        if (jsonArray == null || jsonArray.length() == 0) {
            return null;
        }
        List<String> objList = new ArrayList<String>();
        int length = jsonArray.length();
        for (int i = 0; i < length; i++) {
            try {
                String obj = jsonArray.getString(i);
                if (obj != null) {
                    objList.add(obj);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return objList;
    }
}
