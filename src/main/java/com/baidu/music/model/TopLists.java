package com.baidu.music.model;

import com.baidu.music.helper.JSONHelper;
import com.baidu.utils.CollectionUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The top-list catalog: one MusicList per chart, read from "content". Each chart carries its
 * "type" (see TopListManager.EXTRA_TYPE_*) and its first songs.
 */
public class TopLists extends BaseObject {

    public List<MusicList> mItems;

    public List<MusicList> getItems() {
        return mItems;
    }

    public void setItems(List<MusicList> items) {
        mItems = items;
    }

    @Override
    public String toString() {
        return "TopLists [mErrorCode=" + mErrorCode + ", mErrorDescription=" + mErrorDescription + ", mItems="
                + mItems + "]";
    }

    @Override
    public long calculateMemSize() {
        long result = 0;
        if (CollectionUtil.isEmpty(mItems)) {
            return result;
        }
        for (MusicList c : mItems) {
            if (c != null) {
                result += c.calculateMemSize();
            }
        }
        return result;
    }

    @Override
    protected void parse(JSONObject jsonObj) {
        JSONArray jsonItems = jsonObj.optJSONArray("content");
        List<MusicList> list = new JSONHelper<MusicList>().parseJSONArray(jsonItems, new MusicList());
        // JSONHelper keeps one list entry per array element, in order, so entry i belongs to
        // element i.
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                JSONObject item = jsonItems.optJSONObject(i);
                list.get(i).setType(item == null ? null : item.optString("type"));
            }
        }
        setItems(list);
    }
}
