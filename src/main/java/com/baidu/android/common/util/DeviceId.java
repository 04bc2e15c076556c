package com.baidu.android.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.baidu.utils.MD5Util;
import com.baidu.utils.TextUtil;

import java.util.UUID;

/**
 * A stable id of the device: the digest of the Android id, or of a random id kept in the
 * preferences when the Android id is not available.
 */
public class DeviceId {

    private static final String PREFERENCES_NAME = "device_id";

    private static final String KEY_UUID = "uuid";

    private DeviceId() {
    }

    public static String getDeviceID(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        if (TextUtil.isEmpty(androidId)) {
            SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME,
                    Context.MODE_PRIVATE);
            androidId = preferences.getString(KEY_UUID, null);
            if (androidId == null) {
                androidId = UUID.randomUUID().toString();
                preferences.edit().putString(KEY_UUID, androidId).commit();
            }
        }
        return MD5Util.encode(androidId).toUpperCase();
    }
}
