package com.baidu.music.model;

/**
 * One page of a song search. The songs and the total are read as in MusicList: the songs from
 * "songlist" and the total from "songnums".
 */
public class SearchResult extends MusicList {

    @Override
    public String toString() {
        return "SearchResult [mErrorCode=" + mErrorCode + ", mErrorDescription=" + mErrorDescription + ", mCount="
                + mCount + ", mItems=" + mItems + "]";
    }
}
