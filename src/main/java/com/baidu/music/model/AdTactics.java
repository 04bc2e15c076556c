/*
 * Parses the ad scheduling policy from a reply whose result object holds the tactic id, frequency,
 * minimum, expire and current time as strings. The comma-separated afrequency value is also split
 * into the three int fields mAdFirstInsertSongNum, mAdSingalSongMaxCount and mAdTimeStart.
 */
package com.baidu.music.model;

import com.baidu.music.util.LogUtil;

import org.json.JSONObject;

public class AdTactics extends BaseObject {

    private static final String TAG = "AdTactics";
    private static final String ERROR_CODE = "error_code";
    private static final String RESULT = "result";
    private static final String TACTICS_ID = "tactics_id";
    private static final String AFREQUENCY = "afrequency";
    private static final String MINIMUM_TIME = "minimum_time";
    private static final String EXPIRE_TIME = "expire_time";
    private static final String NOW_TIME = "now_time";

    /**
     * Hides BaseObject's int mErrorCode; getErrorCode() reads the inherited int, not this string.
     */
    public String mErrorCode;
    public String mResult;
    public String mTacticsId;
    public String mAfrequency;
    public String mMinimumTime;
    public String mExpireTime;
    public String mNowTime;
    /**
     * These stay 0 unless afrequency has exactly three comma-separated parts.
     */
    public int mAdFirstInsertSongNum;
    public int mAdSingalSongMaxCount;
    public int mAdTimeStart;

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("AdTactics [mErrorCode=");
        builder.append(mErrorCode);
        builder.append(", mTacticsId=");
        builder.append(mTacticsId);
        builder.append(", mAfrequency=");
        builder.append(mAfrequency);
        builder.append(", mMinimumTime=");
        builder.append(mMinimumTime);
        builder.append(", mExpireTime=");
        builder.append(mExpireTime);
        builder.append(", mNowTime=");
        builder.append(mNowTime);
        builder.append("]");
        return builder.toString();
    }

    @Override
    public long calculateMemSize() {
        long size = 0;
        size += (mErrorCode == null ? 0 : mErrorCode.length());
        size += (mResult == null ? 0 : mResult.length());
        size += (mTacticsId == null ? 0 : mTacticsId.length());
        size += (mAfrequency == null ? 0 : mAfrequency.length());
        size += (mMinimumTime == null ? 0 : mMinimumTime.length());
        size += (mExpireTime == null ? 0 : mExpireTime.length());
        size += (mNowTime == null ? 0 : mNowTime.length());
        return size;
    }

    @Override
    protected void parse(JSONObject obj) {
        this.mErrorCode = obj.optString(ERROR_CODE);
        // Holds the JSON text of the result object when one is present.
        this.mResult = obj.optString(RESULT);
        // Without a "result" object (an error reply) only the error code is kept.
        JSONObject resultObj = obj.optJSONObject(RESULT);
        if (resultObj == null) {
            return;
        }
        this.mTacticsId = resultObj.optString(TACTICS_ID);
        this.mAfrequency = resultObj.optString(AFREQUENCY);
        this.mMinimumTime = resultObj.optString(MINIMUM_TIME);
        // An absent or empty minimum_time is logged and replaced by "0"; mExpireTime and mNowTime
        // get no such default and can be empty.
        if (mMinimumTime.length() == 0) {
            LogUtil.e(TAG, "AdPolicy parse: minimum_time is null");
            mMinimumTime = "0";
        }
        this.mExpireTime = resultObj.optString(EXPIRE_TIME);
        this.mNowTime = resultObj.optString(NOW_TIME);

        // For example "3,2,10" gives 3, 2 and 10. Both "" and "3,2" split into fewer than three
        // parts and leave all three counters at 0. Each part goes to Integer.parseInt unchanged,
        // so spaces or letters make it throw NumberFormatException.
        String[] frequency = mAfrequency.split(",");
        if (frequency.length == 3) {
            this.mAdFirstInsertSongNum = Integer.parseInt(frequency[0]);
            this.mAdSingalSongMaxCount = Integer.parseInt(frequency[1]);
            this.mAdTimeStart = Integer.parseInt(frequency[2]);
        }
    }

}
