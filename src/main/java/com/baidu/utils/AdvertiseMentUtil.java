package com.baidu.utils;

public class AdvertiseMentUtil {

    /**
     * Ad requests carry sand_box=1 while this is on. Off in release.
     */
    private static final boolean SAND_BOX_MODE = false;

    private AdvertiseMentUtil() {
    }

    public static boolean isSandBoxMode() {
        return SAND_BOX_MODE;
    }
}
