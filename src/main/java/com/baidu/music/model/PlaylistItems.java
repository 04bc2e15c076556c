/*
 * Holds one playlist entry read from a JSON object. String fields are copied as given, and the
 * counts and dimensions are parsed from their string form, with 0 standing for an empty value.
 * calculateMemSize estimates size as the character count of each string field plus four for each
 * int field.
 */
package com.baidu.music.model;

import com.baidu.utils.TextUtil;

import org.json.JSONObject;

public class PlaylistItems extends BaseObject {
    private String mListid;
    private int mListenum;
    private int mCollectnum;
    private String mTitle;
    private String mPic_300;
    private String mTag;
    private String mPic_w300;
    private int mWidth;
    private int mHeight;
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
    public int getWidth() {
        return mWidth;
    }
    public void setWidth(int mWidth) {
        this.mWidth = mWidth;
    }
    public int getHeight() {
        return mHeight;
    }
    public void setHeight(int mHeight) {
        this.mHeight = mHeight;
    }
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
    public String getPic_300() {
        return mPic_300;
    }
    public void setPic_300(String mPic_300) {
        this.mPic_300 = mPic_300;
    }
    public String getTag() {
        return mTag;
    }
    public void setTag(String mTag) {
        this.mTag = mTag;
    }
    public String getPic_w300() {
        return mPic_w300;
    }
    public void setPic_w300(String mPic_w300) {
        this.mPic_w300 = mPic_w300;
    }
    @Override
    public String toString() {
        return "MusicList [mErrorCode=" + mErrorCode + ", mErrorDescription=" + mErrorDescription
                + ", mListid=" + mListid + ", mListenum=" + mListenum + ", mCollectnum="
                + mCollectnum + ", mTitle=" + mTitle + ", mPic_300=" + mPic_300 + ", mTag=" + mTag
                + ", mPic_w300=" + mPic_w300 + ", mWidth=" + mWidth + ", mHeight=" + mHeight + "]";
    }
    /**
     * Adds the lengths of the five strings plus 4 for each of the four ints. A null string adds 0.
     */
    @Override
    public long calculateMemSize() {
        long result = 0;
        result += ((mListid == null) ? 0 : mListid.length());
        result += 4;
        result += 4;
        result += ((mTitle == null) ? 0 : mTitle.length());
        result += ((mPic_300 == null) ? 0 : mPic_300.length());
        result += ((mTag == null) ? 0 : mTag.length());
        result += ((mPic_w300 == null) ? 0 : mPic_w300.length());
        result += 4;
        result += 4;
        return result;
    }
    /**
     * optString returns an empty string for a missing key, so parse never sets a string field to
     * null. Each numeric value is fetched twice, once for the empty check and once for
     * Integer.parseInt.
     */
    @Override
    protected void parse(JSONObject jsonObj) {
        
        mListid = jsonObj.optString("listid");
        // A non-numeric value such as "1.5k" throws NumberFormatException out of parse. The fields
        // after it then keep their previous values.
        mListenum = TextUtil.isEmpty(jsonObj.optString("listenum")) ? 0 : Integer.parseInt(jsonObj.optString("listenum"));
        mCollectnum = TextUtil.isEmpty(jsonObj.optString("collectnum")) ? 0 : Integer.parseInt(jsonObj.optString("collectnum"));
        mTitle = jsonObj.optString("title");
        mPic_300 = jsonObj.optString("pic_300");
        mTag = jsonObj.optString("tag");
        mPic_w300 = jsonObj.optString("pic_w300");
        mWidth = TextUtil.isEmpty(jsonObj.optString("width")) ? 0 : Integer.parseInt(jsonObj.optString("width"));
        mHeight = TextUtil.isEmpty(jsonObj.optString("height")) ? 0 : Integer.parseInt(jsonObj.optString("height"));
    }
}
