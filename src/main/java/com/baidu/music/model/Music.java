package com.baidu.music.model;

import com.baidu.music.helper.JSONHelper;
import com.baidu.utils.CollectionUtil;
import com.baidu.utils.TextUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One song. In a song list it is a flat song object. A single-song response carries the song
 * under "songinfo" and its files in the "songurl" array, read into mItems.
 */
public class Music extends BaseObject {

    public String mId; // song id, a plain decimal string
    public String mTitle;
    public String mArtist;
    public String mArtistId;
    public String mAlbumTitle;
    public String mPicBig;
    public String mLrcLink;
    public String mResouceType; // "2" and "3" mark a show link
    public String mCopyType; // "3" means no download right
    /**
     * Set by the client before a request, never by parse.
     */
    public String bitrate;

    private List<MusicFile> mItems;

    // creation time of this object, in ms
    private long mTimeStamp = System.currentTimeMillis();

    /**
     * @return true for an id above 0
     */
    public static boolean isValidId(long id) {
        return id > 0;
    }

    public boolean isValid() {
        return !TextUtil.isEmpty(mId);
    }

    public long getTimeStamp() {
        return mTimeStamp;
    }

    /**
     * @return the song's files, or null when the response had none; never an empty list
     */
    public List<MusicFile> getItems() {
        return mItems;
    }

    public void setItems(List<MusicFile> items) {
        this.mItems = items;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("Music [mErrorCode=");
        builder.append(mErrorCode);
        builder.append(", mErrorDescription=");
        builder.append(mErrorDescription);
        builder.append(", mId=");
        builder.append(mId);
        builder.append(", mTitle=");
        builder.append(mTitle);
        builder.append(", mArtist=");
        builder.append(mArtist);
        builder.append(", mArtistId=");
        builder.append(mArtistId);
        builder.append(", mAlbumTitle=");
        builder.append(mAlbumTitle);
        builder.append(", mPicBig=");
        builder.append(mPicBig);
        builder.append(", mLrcLink=");
        builder.append(mLrcLink);
        builder.append(", mResouceType=");
        builder.append(mResouceType);
        builder.append(", mCopyType=");
        builder.append(mCopyType);
        builder.append(", bitrate=");
        builder.append(bitrate);
        builder.append(", mItems=");
        builder.append(mItems);
        builder.append("]");
        return builder.toString();
    }

    @Override
    public long calculateMemSize() {
        long size = 0;
        size += mId == null ? 0 : mId.length();
        size += mTitle == null ? 0 : mTitle.length();
        size += mArtist == null ? 0 : mArtist.length();
        size += mArtistId == null ? 0 : mArtistId.length();
        size += mAlbumTitle == null ? 0 : mAlbumTitle.length();
        size += mPicBig == null ? 0 : mPicBig.length();
        size += mLrcLink == null ? 0 : mLrcLink.length();
        size += mResouceType == null ? 0 : mResouceType.length();
        size += mCopyType == null ? 0 : mCopyType.length();
        size += bitrate == null ? 0 : bitrate.length();
        if (CollectionUtil.isEmpty(mItems)) {
            return size;
        }
        for (MusicFile f : mItems) {
            if (f != null) {
                size += f.calculateMemSize();
            }
        }
        return size;
    }

    @Override
    protected void parse(JSONObject obj) {
        // The song fields sit under "songinfo" in a single-song response, at the top level in a
        // song list.
        JSONObject jsonObj = obj.optJSONObject("songinfo");
        if (jsonObj == null) {
            jsonObj = obj;
        }
        mId = jsonObj.optString("song_id").trim();
        mTitle = jsonObj.optString("title");
        mArtist = jsonObj.optString("author");
        mArtistId = jsonObj.optString("artist_id");
        mAlbumTitle = jsonObj.optString("album_title");
        mPicBig = jsonObj.optString("pic_big");
        mLrcLink = jsonObj.optString("lrclink");
        mResouceType = jsonObj.optString("resource_type");
        mCopyType = jsonObj.optString("copy_type");

        // The file list is read from the outer object; without it mItems becomes null.
        JSONArray array = obj.optJSONArray("songurl");
        setItems(new JSONHelper<MusicFile>().parseJSONArray(array, new MusicFile()));
    }

}
