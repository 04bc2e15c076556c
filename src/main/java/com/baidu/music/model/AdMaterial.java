/*
 * Wraps the reply that carries a list of ad entries. When error_code is "22000" it keeps the raw
 * result text and turns the result array into AdData objects; otherwise it sets both to null.
 */
package com.baidu.music.model;

import com.baidu.music.helper.JSONHelper;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdMaterial extends BaseObject {

    private static final String ERROR_CODE = "error_code";
    private static final String RESULT = "result";
    /**
     * This String field hides BaseObject's int mErrorCode; getErrorCode() still returns the int
     * that BaseObject.parse(String) set.
     */
    public String mErrorCode;
    public String mResult;
    public List<AdData> mAdDataList;

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("AdMaterial [mErrorCode=");
        builder.append(mErrorCode);
        builder.append(", mResult=");
        builder.append(mResult);
        builder.append("]");
        return builder.toString();
    }

    @Override
    public long calculateMemSize() {
        long size = 0;
        size += (mErrorCode == null ? 0 : mErrorCode.length());
        size += (mResult == null ? 0 : mResult.length());
        return size;
    }

    @Override
    protected void parse(JSONObject obj) {
        this.mErrorCode = obj.optString(ERROR_CODE);
        if (mErrorCode.equals("22000")) {
            this.mResult = obj.optString(RESULT);
            // optString above stores the array's JSON text. optJSONArray returns null if result is
            // missing or not an array, and JSONHelper receives that value as is, along with a
            // prototype AdData.
            JSONArray array = obj.optJSONArray(RESULT);
            mAdDataList = new JSONHelper<AdData>().parseJSONArray(array, new AdData());
        } else {
            this.mResult = null;
            this.mAdDataList = null;
        }
    }

    public List<AdData> getAdDataList() {
        return this.mAdDataList;
    }

}
