/*
 * Holds one file entry of a song as read from JSON: parse copies seven keys into string fields,
 * calculateMemSize adds up their character counts, and toString lists them along with the
 * inherited error code and description. Nothing is converted to numbers here, so a size, duration
 * or bitrate that arrives as a JSON number is kept as its text form.
 */
package com.baidu.music.model;

import org.json.JSONObject;

/**
 * One playable or downloadable file of a song. All values are kept as strings; callers parse the
 * numbers themselves.
 */
public class MusicFile extends BaseObject {

    public String mFileLink; // url of the file
    public String mFileSize; // bytes
    public String mFileExt; // extension without the dot, e.g. "mp3"
    public String mFileDuration; // seconds
    public String mFileBitrate;
    public String mShowLink;
    public String mPreload; // KB to buffer before playing, may be fractional

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("MusicFile [mErrorCode=");
        builder.append(mErrorCode);
        builder.append(", mErrorDescription=");
        builder.append(mErrorDescription);
        builder.append(", mFileLink=");
        builder.append(mFileLink);
        builder.append(", mFileSize=");
        builder.append(mFileSize);
        builder.append(", mFileExt=");
        builder.append(mFileExt);
        builder.append(", mFileDuration=");
        builder.append(mFileDuration);
        builder.append(", mFileBitrate=");
        builder.append(mFileBitrate);
        builder.append(", mShowLink=");
        builder.append(mShowLink);
        builder.append(", mPreload=");
        builder.append(mPreload);
        builder.append("]");
        return builder.toString();
    }

    @Override
    public long calculateMemSize() {
        long size = 0;
        size += mFileLink == null ? 0 : mFileLink.length();
        size += mFileSize == null ? 0 : mFileSize.length();
        size += mFileExt == null ? 0 : mFileExt.length();
        size += mFileDuration == null ? 0 : mFileDuration.length();
        size += mFileBitrate == null ? 0 : mFileBitrate.length();
        size += mShowLink == null ? 0 : mShowLink.length();
        size += mPreload == null ? 0 : mPreload.length();
        return size;
    }

    @Override
    protected void parse(JSONObject obj) {
        mFileLink = obj.optString("file_link");
        mFileSize = obj.optString("file_size");
        mFileExt = obj.optString("file_extension");
        mFileDuration = obj.optString("file_duration");
        mFileBitrate = obj.optString("file_bitrate");
        mShowLink = obj.optString("show_link");
        mPreload = obj.optString("preload");
    }

}
