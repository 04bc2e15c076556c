/*
 * Holds one album and, optionally, its songs. parse accepts the album fields either nested under
 * albumInfo or at the top level of the reply. If the top-level reply has songlist, parse then
 * converts it into Music objects through JSONHelper and stores them with setItems.
 * calculateMemSize adds string lengths, four for the int song count, and the sizes of all non-null
 * songs, so a cached album is weighed together with its tracks.
 */
package com.baidu.music.model;

import com.baidu.music.helper.JSONHelper;
import com.baidu.utils.CollectionUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Album extends BaseObject {

    public String mAlbumId;
    public String mArtistUid;
    public String mArtist; // the maker or singer
    public String mTitle; // aka the name of album
    public String mArtistId;

    /**
     * Read with optInt from songs_total, so a missing or non-numeric value becomes 0;
     * getTotalCount returns this value, not mItems.size().
     */
    public int mMusicCount;
    public String mDescription; // the introduction of album
    public String mPublishTime;
    public String mPicSmall;
    public String mPicBig;
    public String mPublisher;
    public String mPic1000;
    /**
     * Stays null until setItems runs, either directly or from parse when the reply has songlist.
     */
    public List<Music> mItems;

    /**
     * mItems must be non-null first, otherwise the add throws NullPointerException.
     */
    public void addItem(Music music) {
        this.mItems.add(music);
    }

    public List<Music> getItems() {
        return mItems;
    }

    public int getTotalCount() {
        return this.mMusicCount;
    }

    public void setItems(List<Music> items) {
        this.mItems = items;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("Album [mErrorCode=");
        builder.append(mErrorCode);
        builder.append(", mErrorDescription=");
        builder.append(mErrorDescription);
        builder.append(", mAlbumId=");
        builder.append(mAlbumId);
        builder.append(", mArtistUid=");
        builder.append(mArtistUid);
        builder.append(", mArtist=");
        builder.append(mArtist);
        builder.append(", mTitle=");
        builder.append(mTitle);
        builder.append(", mArtistId=");
        builder.append(mArtistId);
        builder.append(", mMusicCount=");
        builder.append(mMusicCount);
        builder.append(", mDescription=");
        builder.append(mDescription);
        builder.append(", mPublishTime=");
        builder.append(mPublishTime);
        builder.append(", mPicSmall=");
        builder.append(mPicSmall);
        builder.append(", mPicBig=");
        builder.append(mPicBig);
        builder.append(", mPublisher=");
        builder.append(mPublisher);
        builder.append(", mItems=");
        builder.append(mItems);
        builder.append("]");
        return builder.toString();
    }

    @Override
    public long calculateMemSize() {
        long size = 0;
        size += mAlbumId == null ? 0 : mAlbumId.length();
        size += mArtistUid == null ? 0 : mArtistUid.length();
        size += mArtist == null ? 0 : mArtist.length();
        size += mTitle == null ? 0 : mTitle.length();
        size += mArtistId == null ? 0 : mArtistId.length();
        // A fixed four bytes for the int mMusicCount, the size of a Java int.
        size += 4;
        size += mDescription == null ? 0 : mDescription.length();
        size += mPublishTime == null ? 0 : mPublishTime.length();
        size += mPicSmall == null ? 0 : mPicSmall.length();
        size += mPicBig == null ? 0 : mPicBig.length();
        size += mPublisher == null ? 0 : mPublisher.length();
        // A null or empty song list ends the sum early; otherwise each non-null Music adds its own
        // calculateMemSize.
        if (CollectionUtil.isEmpty(mItems)) {
            return size;
        }
        for (Music m : mItems) {
            if (m != null) {
                size += m.calculateMemSize();
            }
        }
        return size;
    }

    @Override
    protected void parse(JSONObject obj) {
        // Replies that wrap the album in albumInfo use that object; flat replies fall back to obj
        // itself, so both shapes fill the same fields.
        JSONObject jsonObj = obj.optJSONObject("albumInfo");
        if (jsonObj == null) {
            jsonObj = obj;
        }
        // parse album info
        mAlbumId = jsonObj.optString("album_id");
        // trim strips surrounding spaces from the id, e.g. " 123 " becomes "123".
        if (mAlbumId != null) {
            mAlbumId = mAlbumId.trim();
        }
        mTitle = jsonObj.optString("title");
        mArtist = jsonObj.optString("author");
        mMusicCount = jsonObj.optInt("songs_total");
        mPublishTime = jsonObj.optString("publishtime");
        mPicSmall = jsonObj.optString("pic_small");
        mPicBig = jsonObj.optString("pic_big");
        mDescription = jsonObj.optString("info");
        mPublisher = jsonObj.optString("publishcompany");
        mArtistUid = jsonObj.optString("artist_ting_uid");
        mArtistId = jsonObj.optString("artist_id");
        mPic1000 = jsonObj.optString("pic_s1000");
        // songlist is looked up on the outer reply, not on albumInfo, so a list nested inside
        // albumInfo is not read and mItems keeps its current value.
        if (!obj.has("songlist")) {
            return;
        }

        // parse item
        JSONArray array = obj.optJSONArray("songlist");
        List<Music> list = new JSONHelper<Music>().parseJSONArray(array, new Music());
        this.setItems(list);
    }

}
