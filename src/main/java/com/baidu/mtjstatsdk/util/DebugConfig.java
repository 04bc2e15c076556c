package com.baidu.mtjstatsdk.util;

import java.util.HashMap;

/**
 * Debug switch per app key, turned on through StatSDKService.setDebugOn. A null or empty key is
 * allowed and is simply off unless it was turned on itself.
 */
public class DebugConfig {

    private static HashMap<String, Boolean> logEnabled = new HashMap<String, Boolean>();

    private DebugConfig() {
    }

    public static synchronized boolean isLogEnabled(String appKey) {
        Boolean enabled = logEnabled.get(appKey);
        return enabled != null && enabled.booleanValue();
    }

    public static synchronized void setLogEnabled(String appKey, boolean enabled) {
        logEnabled.put(appKey, enabled);
    }

    /**
     * True while debug is on for at least one key; LogUtil writes only then.
     */
    static synchronized boolean isAnyLogEnabled() {
        return logEnabled.containsValue(Boolean.TRUE);
    }
}
