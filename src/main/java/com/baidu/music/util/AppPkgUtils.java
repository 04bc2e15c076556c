package com.baidu.music.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppPkgUtils {

    private AppPkgUtils() {
    }

    /**
     * The version code of the host app, 0 when it cannot be read.
     */
    public static int getVersionCode(Context context) {
        if (context == null) {
            return 0;
        }
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
