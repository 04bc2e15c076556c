/*
 * Holds one artist's profile as strings copied from a flat JSON object: counts, avatars in four
 * sizes, biography details and a large picture. parse reads every key with optString, so missing
 * keys become empty strings. It fills mPic1000 from avatar_s1000 when pic_s1000 is missing or
 * empty. calculateMemSize adds the lengths of the profile strings as a cache weight, and toString
 * lists them for logging.
 */
package com.baidu.music.model;

import android.text.TextUtils;

import org.json.JSONObject;

public class Artist extends BaseObject {
    public String mUid; // the unique id on BaiduTing server
    public String mName; // name of artist
    public String mArea; // area
    public String mCountry; // country
    public String mArtistId; // artist id
    public String mAvatarBig; // avator big
    public String mAvatarMiddle; // avatar middle
    public String mAvatarSmall; // avator small
    public String mAvatarMini; // avator mini
    public String mCompany;
    /**
     * Counts are kept as strings: optString turns a numeric songs_total such as 25 into "25".
     */
    public String mAlbumCount; // count of album
    public String mMusicCount; // count of music
    public String mBirthday;
    public String mConstellation;
    public String mIntro; // introduction
    public String mHeight;
    public String mWeight;
    public String mBloodType;
    public String mPic1000;// 1000的大图

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("Artist [mErrorCode=");
        builder.append(mErrorCode);
        builder.append(", mErrorDescription=");
        builder.append(mErrorDescription);
        builder.append(", mUid=");
        builder.append(mUid);
        builder.append(", mName=");
        builder.append(mName);
        builder.append(", mArea=");
        builder.append(mArea);
        builder.append(", mCountry=");
        builder.append(mCountry);
        builder.append(", mAvatarBig=");
        builder.append(mAvatarBig);
        builder.append(", mAvatarMiddle=");
        builder.append(mAvatarMiddle);
        builder.append(", mAvatarSmall=");
        builder.append(mAvatarSmall);
        builder.append(", mAvatarMini=");
        builder.append(mAvatarMini);
        builder.append(", mCompany=");
        builder.append(mCompany);
        builder.append(", mAlbumCount=");
        builder.append(mAlbumCount);
        builder.append(", mMusicCount=");
        builder.append(mMusicCount);
        builder.append(", mBirth=");
        builder.append(mBirthday);
        builder.append(", mConstellation=");
        builder.append(mConstellation);
        builder.append(", mIntro=");
        builder.append(mIntro);
        builder.append(", mHeight=");
        builder.append(mHeight);
        builder.append(", mWeight=");
        builder.append(mWeight);
        builder.append(", mBloodType=");
        builder.append(mBloodType);
        builder.append(", mArtistId=");
        builder.append(mArtistId);
        builder.append("]");
        return builder.toString();
    }

    @Override
    public long calculateMemSize() {
        // Sums the character lengths of non-null fields, with null counted as 0; e.g. mUid "7" and
        // mName "Ann" with all else null give 4.
        long size = 0;
        size += (mUid == null ? 0 : mUid.length());
        size += (mName == null ? 0 : mName.length());
        size += (mArea == null ? 0 : mArea.length());
        size += (mCountry == null ? 0 : mCountry.length());
        size += (mArtistId == null ? 0 : mArtistId.length());
        size += (mAvatarBig == null ? 0 : mAvatarBig.length());
        size += (mAvatarMiddle == null ? 0 : mAvatarMiddle.length());
        size += (mAvatarSmall == null ? 0 : mAvatarSmall.length());
        size += (mAvatarMini == null ? 0 : mAvatarMini.length());
        size += (mCompany == null ? 0 : mCompany.length());

        size += (mAlbumCount == null ? 0 : mAlbumCount.length());
        size += (mMusicCount == null ? 0 : mMusicCount.length());
        size += (mBirthday == null ? 0 : mBirthday.length());
        size += (mCompany == null ? 0 : mCompany.length());
        size += (mConstellation == null ? 0 : mConstellation.length());
        size += (mIntro == null ? 0 : mIntro.length());
        size += (mHeight == null ? 0 : mHeight.length());
        size += (mWeight == null ? 0 : mWeight.length());
        size += (mBloodType == null ? 0 : mBloodType.length());
        return size;
    }

    @Override
    protected void parse(JSONObject obj) {
        // Every assignment uses optString, so after parse these fields are non-null strings, empty
        // when their key is absent.
        mUid = obj.optString("ting_uid");
        mName = obj.optString("name");
        mMusicCount = obj.optString("songs_total");
        mAlbumCount = obj.optString("albums_total");
        mAvatarBig = obj.optString("avatar_big");
        mAvatarMiddle = obj.optString("avatar_middle");
        mAvatarSmall = obj.optString("avatar_small");
        mAvatarMini = obj.optString("avatar_mini");
        mArtistId = obj.optString("artist_id");
        mArea = obj.optString("area");
        mCountry = obj.optString("country");
        mCompany = obj.optString("company");
        mAlbumCount = obj.optString("albums_total");
        mConstellation = obj.optString("constellation");
        // The birth key fills mBirthday and stature fills mHeight; these key names differ from the
        // field names.
        mBirthday = obj.optString("birth");
        mIntro = obj.optString("intro");
        mHeight = obj.optString("stature");
        mWeight = obj.optString("weight");
        mBloodType = obj.optString("bloodtype");
        mPic1000 = obj.optString("pic_s1000");

        // 如果1000的图片为空取头像1000
        if (TextUtils.isEmpty(mPic1000)) {
            mPic1000 = obj.optString("avatar_s1000");
        }
    }
}
