/*
 * Client of an outside service, the statistics server: the public entry of the statistics SDK.
 * Every call goes to DataCore, which sends what it collects by HTTP POST to
 * http://stats.example/mtj/log.
 */
package com.baidu.mtjstatsdk;

import android.content.Context;

import com.baidu.mtjstatsdk.util.DebugConfig;

/**
 * Statistics per app key.
 */
public class StatSDKService {

    private StatSDKService() {
    }

    /**
     * The channel the app was distributed through; saveChannel is sent along with it.
     */
    public static void setAppChannel(Context context, String channel, boolean saveChannel, String appKey) {
        DataCore.getInstance(appKey).setAppChannel(context, channel, saveChannel, appKey);
    }

    /**
     * Turns the SDK's logging for the key on or off (see DebugConfig).
     */
    public static void setDebugOn(boolean debugOn, String appKey) {
        DebugConfig.setLogEnabled(appKey, debugOn);
    }

    public static void setAppVersionName(String versionName, String appKey) {
        DataCore.getInstance(appKey).setAppVersionName(versionName, appKey);
    }

    /**
     * Seconds between an event and the send that carries it; 0 sends at once.
     */
    public static void setLogSenderDelayed(int delay, String appKey) {
        DataCore.getInstance(appKey).setLogSenderDelayed(delay, appKey);
    }

    /**
     * Counts an event: acc is how many times it happened.
     */
    public static void onEvent(Context context, String eventId, String label, int acc, String appKey) {
        DataCore.getInstance(appKey).onEvent(context, eventId, label, acc, appKey);
    }
}
