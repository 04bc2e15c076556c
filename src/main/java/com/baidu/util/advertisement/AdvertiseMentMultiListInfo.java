package com.baidu.util.advertisement;

import java.util.ArrayList;

/**
 * A song source with the ad groups that may play before it.
 */
public class AdvertiseMentMultiListInfo {
    /** The song's source, as given to AudioPlayer.setDataSource(String). */
    public String mediaUrl;
    /** The song's duration in milliseconds, known from its metadata. */
    public int mediaDuration;
    public ArrayList<AdvertiseMentMulti> adListAdvertiseMentMulti;
}
