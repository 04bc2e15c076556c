/*
 * Holds one scene read from JSON: parse copies its id, name and icon into strings, and
 * calculateMemSize adds their character counts.
 */
package com.baidu.music.model;

import org.json.JSONObject;

/**
 * One scene. Its id can be passed to SceneManager.playScene.
 */
public class SceneInfo extends BaseObject {

    public String mSceneId;
    public String mSceneName;
    public String mIcon;

    @Override
    public String toString() {
        return "SceneInfo [mErrorCode=" + mErrorCode + ", mErrorDescription=" + mErrorDescription + ", mSceneId="
                + mSceneId + ", mSceneName=" + mSceneName + ", mIcon=" + mIcon + "]";
    }

    @Override
    public long calculateMemSize() {
        long size = 0;
        size += mSceneId == null ? 0 : mSceneId.length();
        size += mSceneName == null ? 0 : mSceneName.length();
        size += mIcon == null ? 0 : mIcon.length();
        return size;
    }

    @Override
    protected void parse(JSONObject obj) {
        // The id is trimmed, so spaces around the JSON value are dropped before it is used or
        // compared; the name and icon are kept exactly as they come.
        mSceneId = obj.optString("scene_id").trim();
        mSceneName = obj.optString("scene_name");
        mIcon = obj.optString("icon");
    }
}
