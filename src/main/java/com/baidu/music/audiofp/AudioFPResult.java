/*
 * Holds the parsed reply to the fingerprint upload: the matched Music and, when the server sends
 * one, a PCMInfo block that searchMusic stores as the new configuration.
 */
package com.baidu.music.audiofp;

import com.baidu.music.model.BaseObject;
import com.baidu.music.model.Music;
import com.baidu.music.util.LogUtil;

import org.json.JSONObject;

class AudioFPResult extends BaseObject {
    private static final String TAG = "AudioFPResult";
    public Music music;
    public PCMInfo pcm;

    /**
     * Only non-null parts are summed, so an empty result reports 0.
     */
    @Override
    public long calculateMemSize() {
        long size = 0;
        size += music == null ? 0 : music.calculateMemSize();
        size += pcm == null ? 0 : pcm.calculateMemSize();
        return size;
    }

    /**
     * When both "song" and "songinfo" are present, songinfo is parsed second and its Music
     * replaces the first one.
     */
    @Override
    protected void parse(JSONObject obj) {
        LogUtil.d(TAG, "parse : " + obj.toString());
        if (obj.has("song")) {
            music = new Music();
            music.parse(obj.optJSONObject("song").toString());
        }

        if (obj.has("songinfo")) {
            music = new Music();
            music.parse(obj.optJSONObject("songinfo").toString());
        }

        if (obj.has("pcm")) {
            JSONObject pcmobj = obj.optJSONObject("pcm");
            pcm = new PCMInfo();
            pcm.parse(pcmobj);
        }

    }

    @Override
    public String toString() {
        return "AudioFPResult [music=" + music + ", pcm=" + pcm + "]";
    }
}
