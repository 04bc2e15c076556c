/*
 * Builds one playlist's metadata and song list from a JSON response and gives a rough size figure
 * for it. parse reads the nested "result" object, turns the count and size strings into ints, then
 * passes the "content" array to JSONHelper to fill mItems. calculateMemSize adds up the fields and
 * then asks each Music for its own size. The accessors read and assign fields directly, so the
 * list that is stored and returned is the caller's own object.
 */
package com.baidu.music.model;

import com.baidu.music.helper.JSONHelper;
import com.baidu.utils.CollectionUtil;
import com.baidu.utils.TextUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Detail of a single playlist: its metadata plus the songs under "content".
 */
public class PlaylistMusicList extends BaseObject {
    
    private String mListid;
    private int mListenum;
    private int mCollectnum;
    private String mTitle;
    private String mPic_300;
    private String mTag;
    private String mPic_w300;
    private int mWidth;
    private int mHeight;
    private String mUrl;
    private String mDesc;
    
    /**
     * Holds the very list given to setItems or built by parse, with no copy made, so changes the
     * caller makes to that list show up here and in calculateMemSize.
     */
    private List<Music> mItems;
    
    public String getListid() {
        return mListid;
    }
    public void setListid(String mListid) {
        this.mListid = mListid;
    }
    public String getTitle() {
        return mTitle;
    }
    public void setTitle(String mTitle) {
        this.mTitle = mTitle;
    }
    public int getHeight() {
        return mHeight;
    }
    public void setHeight(int mHeight) {
        this.mHeight = mHeight;
    }
    
    public int getListenum() {
        return mListenum;
    }
    public void setListenum(int mListenum) {
        this.mListenum = mListenum;
    }
    public int getCollectnum() {
        return mCollectnum;
    }
    public void setCollectnum(int mCollectnum) {
        this.mCollectnum = mCollectnum;
    }
    public String getTag() {
        return mTag;
    }
    public void setTag(String mTag) {
        this.mTag = mTag;
    }
    public int getWidth() {
        return mWidth;
    }
    public void setWidth(int mWidth) {
        this.mWidth = mWidth;
    }
    public String getUrl() {
        return mUrl;
    }
    public void setUrl(String mUrl) {
        this.mUrl = mUrl;
    }
    public String getPic_300() {
        return mPic_300;
    }
    public void setPic_300(String mPic_300) {
        this.mPic_300 = mPic_300;
    }
    public String getPic_w300() {
        return mPic_w300;
    }
    public void setPic_w300(String mPic_w300) {
        this.mPic_w300 = mPic_w300;
    }
    public String getDesc() {
        return mDesc;
    }
    @Override
    public long calculateMemSize() {
        // 4 bytes for each of the four int fields, then character counts of the strings, then each
        // non-null song's size.
        long result = 0;
        // For example, with the title "Rock", every other string null and two songs of size 40 and
        // 60, the result is 16 + 4 + 40 + 60 = 120.
        result += 4;
        result += 4;
        result += 4;
        result += 4;
        result += ((mTitle == null) ? 0 : mTitle.length());
        result += ((mListid == null) ? 0 : mListid.length());
        result += ((mPic_300 == null) ? 0 : mPic_300.length());
        result += ((mTag == null) ? 0 : mTag.length());
        result += ((mPic_w300 == null) ? 0 : mPic_w300.length());
        result += ((mUrl == null) ? 0 : mUrl.length());
        result += ((mDesc == null) ? 0 : mDesc.length());
        if (CollectionUtil.isEmpty(mItems)) {
            return result;
        }
        // Null entries in the list are skipped, so a list such as [song, null] counts only the
        // first song's size.
        for (Music c: mItems) {
            if (c != null) {
                result += c.calculateMemSize();
            }
        }
        return result;
    }
    
    @Override
    public String toString() {
        // mErrorCode and mErrorDescription are not declared in this class, so they come from
        // BaseObject.
        return "MusicList [mErrorCode=" + mErrorCode + ", mErrorDescription=" + mErrorDescription
                + ", mListid=" + mListid + ", mListenum=" + mListenum + ", mCollectnum="
                + mCollectnum + ", mTitle=" + mTitle + ", mPic_300=" + mPic_300 + ", mTag=" + mTag
                + ", mPic_w300=" + mPic_w300 + ", mWidth=" + mWidth + ", mUrl=" + mUrl
                + ", mItems=" + mItems + ", mHeight=" + mHeight + ", mDesc=" + mDesc + "]";
    }
    @Override
    protected void parse(JSONObject jsonObj) {
        try {
            // All fields are read from "result". If it is missing, the JSONException is caught and
            // every field, including mItems, keeps its previous value.
            JSONObject obj = jsonObj.getJSONObject("result");
            // optString returns an empty string for a missing key, so after a successful parse the
            // string fields hold "" and not null.
            mListid = obj.optString("listid");
            // NumberFormatException is not a JSONException, so a non-numeric count escapes parse.
            // Fields assigned before it stay set.
            mListenum = TextUtil.isEmpty(obj.optString("listenum")) ? 0 : Integer.parseInt(obj.optString("listenum"));
            mCollectnum = TextUtil.isEmpty(obj.optString("collectnum")) ? 0 : Integer.parseInt(obj.optString("collectnum"));
            mTitle = obj.optString("title");
            mPic_300 = obj.optString("pic_300");
            mTag = obj.optString("tag");
            mPic_w300 = obj.optString("pic_w300");
            mWidth = TextUtil.isEmpty(obj.optString("width")) ? 0 : Integer.parseInt(obj.optString("width"));
            mHeight = TextUtil.isEmpty(obj.optString("height")) ? 0 : Integer.parseInt(obj.optString("height"));
            mUrl = obj.optString("url");
            mDesc = obj.optString("desc");
            
            // jsonItems is null when "content" is absent or is not an array, and it is passed to
            // JSONHelper as it is, together with a new Music.
            JSONArray jsonItems = obj.optJSONArray("content");
            JSONHelper<Music> helper = new JSONHelper<Music>();
            List<Music> musicList = helper.parseJSONArray(jsonItems, new Music());
            // mItems is replaced only after every field above has been read, so an exception
            // thrown earlier keeps the old song list.
            setItems(musicList);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    public void setItems(List<Music> c) {
        mItems = c;
    }
        
    public List<Music> getItems() {
        return mItems;
    }
}
