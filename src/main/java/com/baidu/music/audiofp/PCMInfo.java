/*
 * Holds the sampling parameters of a reply's pcm object as raw text. parse fills every field from
 * the JSON, and calculateMemSize sums the field lengths as a size estimate. No field is turned
 * into a number here, so a bad value passes through unchanged.
 */
package com.baidu.music.audiofp;

import com.baidu.music.model.BaseObject;

import org.json.JSONObject;

/**
 * New sampling settings from the "pcm" object of a recognition reply, as strings. AudioFP parses
 * them into PCMConfig.
 */
class PCMInfo extends BaseObject {
    /**
     * Each field matches a PCMConfig field of the same name, except the last two.
     */
    public String version;
    public String mode;
    public String channel_num;
    public String bgn_time;
    public String end_time;
    public String bit_rate;
    public String pcm_rate;
    public String pcm_offset1;
    public String pcm_offset2;
    public String md5_bgn;
    public String md5_end;

    @Override
    public long calculateMemSize() {
        long size = 0;
        size += version == null ? 0 : version.length();
        size += mode == null ? 0 : mode.length();
        size += channel_num == null ? 0 : channel_num.length();
        size += bgn_time == null ? 0 : bgn_time.length();
        size += end_time == null ? 0 : end_time.length();
        size += bit_rate == null ? 0 : bit_rate.length();
        size += pcm_rate == null ? 0 : pcm_rate.length();
        size += pcm_offset1 == null ? 0 : pcm_offset1.length();
        size += pcm_offset2 == null ? 0 : pcm_offset2.length();
        size += md5_bgn == null ? 0 : md5_bgn.length();
        size += md5_end == null ? 0 : md5_end.length();
        return size;
    }

    @Override
    protected void parse(JSONObject obj) {
        // optString gives "" for a missing key, so after parse no field is null. A non-string
        // value comes back as its text.
        version = obj.optString("version");
        mode = obj.optString("mode");
        channel_num = obj.optString("channel_num");
        bgn_time = obj.optString("bgn_time");
        end_time = obj.optString("end_time");
        bit_rate = obj.optString("bit_rate");
        pcm_rate = obj.optString("pcm_rate");
        pcm_offset1 = obj.optString("pcm_offset1");
        pcm_offset2 = obj.optString("pcm_offset2");
        // Read under the keys md5_bgn and md5_end, while the matching PCMConfig fields are
        // md5_bgn_time and md5_end_time.
        md5_bgn = obj.optString("md5_bgn");
        md5_end = obj.optString("md5_end");
    }

    @Override
    public String toString() {
        // Lists all eleven fields, missing ones as "" once parse has run.
        return "PCMInfo [version=" + version + ", mode=" + mode + ", channel_num=" + channel_num + ", bgn_time="
                + bgn_time + ", end_time=" + end_time + ", bit_rate=" + bit_rate + ", pcm_rate=" + pcm_rate
                + ", pcm_offset1=" + pcm_offset1 + ", pcm_offset2=" + pcm_offset2 + ", md5_bgn=" + md5_bgn
                + ", md5_end=" + md5_end + "]";
    }
}
