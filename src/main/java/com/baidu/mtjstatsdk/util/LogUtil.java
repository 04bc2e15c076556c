package com.baidu.mtjstatsdk.util;

import android.util.Log;

/**
 * Logging of the statistics SDK. Writes to the Android log only while debug is on for some app
 * key (see DebugConfig).
 */
public class LogUtil {

    private LogUtil() {
    }

    public static void debug(String tag, String msg) {
        if (DebugConfig.isAnyLogEnabled()) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void info(String tag, String msg) {
        if (DebugConfig.isAnyLogEnabled()) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void warn(String tag, String msg) {
        if (DebugConfig.isAnyLogEnabled()) {
            Log.w(tag, String.valueOf(msg));
        }
    }

    public static void error(String tag, String msg) {
        if (DebugConfig.isAnyLogEnabled()) {
            Log.e(tag, String.valueOf(msg));
        }
    }
}
