/*
 * Static helpers for song requests and download file names: they pick an API endpoint, hash a song
 * request into a digest, clamp page sizes and build a length-limited file name.
 */
package com.baidu.music.helper;

import com.baidu.utils.FileUtil;
import com.baidu.utils.MD5Util;
import com.baidu.utils.TextUtil;

public class MusicHelper {

    public static String getMusicUrl(int linkType, boolean isHd) {
        // With isHd, only link types 1 and 2 have https forms; any other type falls through to the
        // http baseInfo endpoint. Each result ends in '?' so that parameters can be appended.
        if (isHd){  // 高品质音乐，请求https的链接
            if (linkType == 2) {
                return "https://openapi.baidu.com/rest/2.0/music/song/down?";
            } else if (linkType == 1) {
                return "https://openapi.baidu.com/rest/2.0/music/song/getInfos?";
            }
        }
        if (linkType == 2) {
            return "http://openapi.baidu.com/rest/2.0/music/song/down?";
        } else if (linkType == 1) {
            return "http://openapi.baidu.com/rest/2.0/music/song/getInfos?";
        } else
            return "http://openapi.baidu.com/rest/2.0/music/song/baseInfo?";
    }

    public static String getSongUrlDigest(long musicId, int linkType, String quality) {
        // bitrate要大于128，才是sq或者lossless
        boolean isHd = Integer.parseInt(quality) > 128;
        StringBuilder sb = new StringBuilder();
        sb.append(getMusicUrl(linkType, isHd)).append("&songid=")
                .append(musicId);
        return MD5Util.encode(sb.toString());
    }

    public static int getPageSize(int rn) {
        // Clamps to 1..100 and uses 10 for zero or negatives: -5 gives 10, 250 gives 100.
        if (rn <= 0) {
            rn = 10;
        } else if (rn >= 100) {
            rn = 100;
        }
        return rn;
    }

    /**
     * filename : artist-album-title-bitrate.type
     */
    public static String generateFileName(String artist, String album,
            String title, String bitrate, String type) {
        String filename = "";

        if (!TextUtil.isEmpty(artist) && artist.length() < 50) {
            filename += artist;
        }

        if (!TextUtil.isEmpty(album) && album.length() < 30) {
            if (!TextUtil.isEmpty(filename)) {
                filename += "-";
            }
            filename += album;
        }

        if (!TextUtil.isEmpty(title) && title.length() < 50) {
            if (!TextUtil.isEmpty(filename)) {
                filename += "-";
            }
            filename += title;
        }

        if (!TextUtil.isEmpty(bitrate)) {
            if (!TextUtil.isEmpty(filename)) {
                filename += "-";
            }
            filename += bitrate;
        }

        // No dash goes before type, so it must carry its own dot: artist "A", an empty album,
        // title "B", bitrate "320" and type ".mp3" give "A-B-320.mp3" before filtering.
        if (!TextUtil.isEmpty(type)) {
            filename += type;
        }

        return FileUtil.filterFileName(filename);
    }
}
