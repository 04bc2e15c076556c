package com.baidu.music.util;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.baidu.android.common.util.DeviceId;

public class DeviceUtil {

    private Context mContext;

    public DeviceUtil(Context context) {
        mContext = context;
    }

    public String getDeviceId() {
        return getDeviceId(mContext);
    }

    /**
     * The same id the statistics log sends, so both report one device.
     */
    public static String getDeviceId(Context context) {
        return DeviceId.getDeviceID(context);
    }

    /**
     * The phone model.
     */
    public static String getPhoneVersion() {
        return Build.MODEL;
    }

    /**
     * The Android release, e.g. "4.4.2".
     */
    public static String getSdkVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * The subscriber id, or null when there is none or the permission is missing.
     */
    public static String getImsi(Context context) {
        if (context == null) {
            return null;
        }
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null) {
            return null;
        }
        try {
            return tm.getSubscriberId();
        } catch (SecurityException e) {
            return null;
        }
    }
}
