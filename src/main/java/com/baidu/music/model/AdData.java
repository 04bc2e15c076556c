/*
 * Holds one advertisement entry as flat strings read from a JSON object. BaseObject.parse(String)
 * first records the reply's error code and message, then calls the parse(JSONObject) override
 * here. That override copies the top-level id, type, audio, link and info keys. Unless
 * display_type is "0", it also copies the picture, size, duration, web, phone and message keys
 * from the nested display_content object. calculateMemSize gives a rough cache weight by adding
 * string lengths, and AdMaterial builds a list of these entries from its result array.
 */
package com.baidu.music.model;

import org.json.JSONException;
import org.json.JSONObject;

public class AdData extends BaseObject {

    /**
     * Keys read by parse; PIC_HIGHT's value is spelled "pic_hight", and it fills mPicHeight.
     */
    private static final String DISPLAY_CONTENT = "display_content";
    private static final String PICTURE = "picture";
    private static final String CLOSE_PIC = "close_pic";
    private static final String PIC_WIDTH = "pic_width";
    private static final String PIC_HIGHT = "pic_hight";
    private static final String DURATION = "duration";
    private static final String WEBURL = "weburl";
    private static final String PHONE = "phone";
    private static final String MESSAGE = "message";
    private static final String DISPLAY_TYPE = "display_type";
    private static final String INFO = "info";
    private static final String LINK_URL = "link_url";
    private static final String AUDIO_PICTURE = "audio_picture";
    private static final String AUDIO_BITRATE = "audio_bitrate";
    private static final String AUDIO_TYPE = "audio_type";
    private static final String AUDIO_SIZE = "audio_size";
    private static final String AUDIO_DURATION = "audio_duration";
    private static final String AUDIO_URL = "audio_url";
    private static final String TYPE = "type";
    private static final String ID = "id";

    /**
     * Top-level fields are set by parse with optString, so a missing key gives "" rather than
     * null.
     */
    public String mId;
    public String mType;
    public String mAudioUrl;
    public String mAudioDuration;
    public String mAudioSize;
    public String mAudioType;
    public String mAudioBitrate;
    public String mAudioPicture;
    public String mLinkUrl;
    public String mInfo;
    public String mDisplayType;
    public String mDisplayContent;
    /**
     * Filled only from display_content; they stay null when display_type is "0", when that key is
     * absent, or when its value is not a JSON object.
     */
    public String mPicture;
    public String mClosePic;
    public String mPicWidth;
    public String mPicHeight;
    public String mDuration;
    public String mWebUrl;
    public String mPhone;
    public String mMessage;

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("AdData [mId=");
        builder.append(mId);
        builder.append(", mType=");
        builder.append(mType);
        builder.append(", mAudioUrl=");
        builder.append(mAudioUrl);
        builder.append(", mAudioDuration=");
        builder.append(mAudioDuration);
        builder.append(", mAudioSize=");
        builder.append(mAudioSize);
        builder.append(", mAudioType=");
        builder.append(mAudioType);
        builder.append(", mAudioBitrate=");
        builder.append(mAudioBitrate);
        builder.append(", mAudioPicture=");
        builder.append(mAudioPicture);
        builder.append(", mLinkUrl=");
        builder.append(mLinkUrl);
        builder.append(", mInfo=");
        builder.append(mInfo);
        builder.append(", mDisplayType=");
        builder.append(mDisplayType);
        builder.append(", mPicture=");
        builder.append(mPicture);
        builder.append(", mClosePic=");
        builder.append(mClosePic);
        builder.append(", mPicWidth=");
        builder.append(mPicWidth);
        builder.append(", mPicHeight=");
        builder.append(mPicHeight);
        builder.append(", mDuration=");
        builder.append(mDuration);
        builder.append(", mWebUrl=");
        builder.append(mWebUrl);
        builder.append(", mPhone=");
        builder.append(mPhone);
        builder.append(", mMessage=");
        builder.append(mMessage);
        builder.append("]");
        return builder.toString();
    }

    @Override
    public long calculateMemSize() {
        // Counts characters, not bytes, of each non-null field and treats null as 0; e.g. mId "12"
        // plus mType "1" with all else null gives 3.
        long size = 0;
        size += (mId == null ? 0 : mId.length());
        size += (mType == null ? 0 : mType.length());
        size += (mAudioUrl == null ? 0 : mAudioUrl.length());
        size += (mAudioDuration == null ? 0 : mAudioDuration.length());
        size += (mAudioSize == null ? 0 : mAudioSize.length());
        size += (mAudioType == null ? 0 : mAudioType.length());
        size += (mAudioBitrate == null ? 0 : mAudioBitrate.length());
        size += (mAudioPicture == null ? 0 : mAudioPicture.length());
        size += (mLinkUrl == null ? 0 : mLinkUrl.length());
        size += (mInfo == null ? 0 : mInfo.length());

        size += (mDisplayType == null ? 0 : mDisplayType.length());
        size += (mPicture == null ? 0 : mPicture.length());
        size += (mClosePic == null ? 0 : mClosePic.length());
        size += (mPicWidth == null ? 0 : mPicWidth.length());
        size += (mPicHeight == null ? 0 : mPicHeight.length());
        size += (mDuration == null ? 0 : mDuration.length());
        size += (mWebUrl == null ? 0 : mWebUrl.length());
        size += (mPhone == null ? 0 : mPhone.length());
        size += (mMessage == null ? 0 : mMessage.length());

        return size;
    }

    @Override
    protected void parse(JSONObject obj) {
        this.mId = obj.optString(ID);
        this.mType = obj.optString(TYPE);
        this.mAudioUrl = obj.optString(AUDIO_URL);
        this.mAudioPicture = obj.optString(AUDIO_PICTURE);
        this.mAudioDuration = obj.optString(AUDIO_DURATION);
        this.mAudioBitrate = obj.optString(AUDIO_BITRATE);
        this.mAudioType = obj.optString(AUDIO_TYPE);
        this.mAudioSize = obj.optString(AUDIO_SIZE);
        this.mLinkUrl = obj.optString(LINK_URL);
        this.mInfo = obj.optString(INFO);
        this.mDisplayType = obj.optString(DISPLAY_TYPE);
        // optString returns "" for a missing display_type, so mDisplayType is never null here, and
        // a missing key counts as not "0", which lets the display fields be read.
        if (!mDisplayType.equals("0")) {
            if (obj.has(DISPLAY_CONTENT)) {
                // getJSONObject throws JSONException when display_content is not an object, e.g. a
                // plain string; the catch then leaves every display field unset, because the throw
                // comes before the first assignment.
                try {
                    JSONObject displayContentJson = obj.getJSONObject(DISPLAY_CONTENT);
                    this.mPicture = displayContentJson.optString(PICTURE);
                    this.mClosePic = displayContentJson.optString(CLOSE_PIC);
                    this.mPicWidth = displayContentJson.optString(PIC_WIDTH);
                    this.mPicHeight = displayContentJson.optString(PIC_HIGHT);
                    this.mDuration = displayContentJson.optString(DURATION);
                    this.mWebUrl = displayContentJson.optString(WEBURL);
                    this.mPhone = displayContentJson.optString(PHONE);
                    this.mMessage = displayContentJson.optString(MESSAGE);
                } catch (JSONException e) {
                }
            }
        }
    }

}
