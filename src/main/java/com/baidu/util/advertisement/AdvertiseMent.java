package com.baidu.util.advertisement;

/**
 * One audio ad for the player: where its audio is and how long it lasts.
 */
public class AdvertiseMent {
    /** The ad's audio URL. The player plays it from the file that pre-downloading it left. */
    public String adUrl;
    public int adId;
    /** Length of the ad audio in milliseconds. */
    public int adDuration;
}
