/*
 * Holds a radio channel and, optionally, its songs. parse picks the object that holds the channel
 * fields: the reply itself, its result, or its channelinfo. It reads the name, artist id,
 * thumbnail, count and id, with fallbacks for empty values, and converts that object's songlist
 * into Music objects through JSONHelper. calculateMemSize adds string lengths and each non-null
 * song's own size, logging each song as it goes.
 */
package com.baidu.music.model;

import com.baidu.music.helper.JSONHelper;
import com.baidu.music.util.LogUtil;
import com.baidu.utils.CollectionUtil;
import com.baidu.utils.TextUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Channel extends BaseObject {

    public String mName;
    public String mChannelId;
    public String mArtistId;
    public String mThumb;
    public String mMusicCount;
    /**
     * Null until setItems runs, either directly or from parse; addItem needs it to be non-null.
     */
    public List<Music> mItems;

    public void addItem(Music music) {
        this.mItems.add(music);
    }

    public List<Music> getItems() {
        return mItems;
    }

    public void setItems(List<Music> items) {
        this.mItems = items;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("Channel [mErrorCode=");
        builder.append(mErrorCode);
        builder.append(", mErrorDescription=");
        builder.append(mErrorDescription);
        builder.append(", mName=");
        builder.append(mName);
        builder.append(", mChannelId=");
        builder.append(mChannelId);
        builder.append(", mArtistId=");
        builder.append(mArtistId);
        builder.append(", mThumb=");
        builder.append(mThumb);
        builder.append(", mCount=");
        builder.append(mMusicCount);
        builder.append(", mItems=");
        builder.append(mItems);
        builder.append("]");
        return builder.toString();
    }

    @Override
    public long calculateMemSize() {
        // memory size
        long size = 0;
        size += (mName == null ? 0 : mName.length());
        size += (mChannelId == null ? 0 : mChannelId.length());
        size += (mArtistId == null ? 0 : mArtistId.length());
        size += (mThumb == null ? 0 : mThumb.length());
        size += (mMusicCount == null ? 0 : mMusicCount.length());

        if (CollectionUtil.isEmpty(mItems)) {
            return size;
        }

        // LogUtil.d runs once per entry, null entries included, before the null check skips them.
        for (Music m : mItems) {
            LogUtil.d("caculateMemSize in Channel...music : " + m);
            if (m != null) {
                size += m.calculateMemSize();
            }
        }

        return size;
    }

    @Override
    protected void parse(JSONObject obj) {
        // channelinfo is checked last, so when a reply has both result and channelinfo,
        // channelinfo wins; with neither, the top-level object is read.
        JSONObject radioinfo = obj;

        // Radio
        if (obj.has("result")) {
            radioinfo = obj.optJSONObject("result");
        }
        if (obj.has("channelinfo")) {
            radioinfo = obj.optJSONObject("channelinfo");
        }

        mName = radioinfo.optString("name");
        mArtistId = radioinfo.optString("artistid");
        mThumb = radioinfo.optString("thumb");
        // An empty thumb falls back to avatar, and an empty name below falls back to channel;
        // optString gives "" for missing keys, so both fallbacks also cover absent keys.
        if (TextUtil.isEmpty(mThumb)) {
            this.mThumb = radioinfo.optString("avatar");
        }
        this.mMusicCount = radioinfo.optString("count");
        this.mChannelId = radioinfo.optString("channelid");
        if (TextUtil.isEmpty(mName)) {
            this.mName = radioinfo.optString("channel");
        }

        // songlist is read from the chosen object, not from the top-level reply, so a list placed
        // beside result or channelinfo is not read.
        if (!radioinfo.has("songlist")) {
            return;
        }

        // parse items
        JSONArray array = radioinfo.optJSONArray("songlist");
        List<Music> list = new JSONHelper<Music>().parseJSONArray(array, new Music());
        this.setItems(list);
    }

}
