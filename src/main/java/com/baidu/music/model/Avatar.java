package com.baidu.music.model;

import org.json.JSONObject;

/**
 * A picture found by the photo search: an artist's avatar or an album's cover.
 */
public class Avatar extends BaseObject {

    public String mUrl;

    @Override
    public String toString() {
        return "Avatar [mErrorCode=" + mErrorCode + ", mErrorDescription=" + mErrorDescription + ", mUrl=" + mUrl
                + "]";
    }

    @Override
    public long calculateMemSize() {
        return mUrl == null ? 0 : mUrl.length();
    }

    @Override
    protected void parse(JSONObject jsonObj) {
        mUrl = jsonObj.optString("url");
    }
}
