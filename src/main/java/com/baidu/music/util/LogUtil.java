/*
 * Thin wrappers over android.util.Log, all gated by one constant flag. String.valueOf turns a null
 * message into "null" rather than failing.
 */
package com.baidu.music.util;

import android.util.Log;

/**
 * Logging of the SDK. Debug mode is off, so nothing is written to the Android log.
 */
public class LogUtil {

    private static final String DEFAULT_TAG = "BaiduMusicSDK";

    /**
     * Setting this to true makes every wrapper below write to the Android log, and isDebugMode
     * reports the same value to callers.
     */
    private static final boolean DEBUG_MODE = false;

    private LogUtil() {
    }

    public static boolean isDebugMode() {
        return DEBUG_MODE;
    }

    public static void d(String msg) {
        d(DEFAULT_TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (DEBUG_MODE) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        if (DEBUG_MODE) {
            Log.e(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        if (DEBUG_MODE) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void v(String tag, String msg) {
        if (DEBUG_MODE) {
            Log.v(tag, String.valueOf(msg));
        }
    }
}
