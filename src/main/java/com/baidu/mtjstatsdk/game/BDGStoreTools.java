/*
 * Stores each profile value as a flat SharedPreferences entry whose name is built from the app
 * key, the account ID and a field name. Each public setter builds that name and commits at once
 * through one of three typed put helpers. Each getter reads back through the matching typed get
 * helper. The string, int and long getters give null, 0 and 0 when the entry is missing or the
 * context is null. The singleton keeps no state besides its constants, so every call goes straight
 * to the preferences file.
 */
package com.baidu.mtjstatsdk.game;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the game account profile across uploads and restarts in private SharedPreferences: the
 * last account ID per app key, and per app key and account the server, age, gender, level, level
 * time, name and type. Without a context nothing is stored and the getters give their defaults.
 */
public class BDGStoreTools {

    /**
     * One file holds every app key and account, and the composed entry names keep them apart.
     */
    private static final String PREFERENCES_NAME = "bdgame_account_store";

    private static final String KEY_ACCOUNT_ID = "accountid";
    private static final String KEY_SERVER = "server";
    private static final String KEY_AGE = "age";
    private static final String KEY_GENDER = "gender";
    private static final String KEY_LEVEL = "level";
    private static final String KEY_LEVEL_TIME = "leveltime";
    private static final String KEY_NAME = "name";
    private static final String KEY_TYPE = "type";

    /**
     * Created lazily by getInstance, which is synchronized so that two threads cannot both build
     * one.
     */
    private static BDGStoreTools instance;

    private BDGStoreTools() {
    }

    public static synchronized BDGStoreTools getInstance() {
        if (instance == null) {
            instance = new BDGStoreTools();
        }
        return instance;
    }

    /**
     * Returns null for a null context. Every helper then skips the write or returns its default
     * instead of throwing.
     */
    private SharedPreferences getPreferences(Context context) {
        if (context == null) {
            return null;
        }
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * With appKey "k", accountId "42" and name "age", the entry is "k_42_age". A null part becomes
     * the text "null" in the name.
     */
    private String accountKey(String appKey, String accountId, String name) {
        return appKey + "_" + accountId + "_" + name;
    }

    /**
     * The last account ID set for the key, or null when none was.
     */
    public String getAccountIDWithAppKey(Context context, String appKey) {
        // The entry has no account part, so only one last ID is kept per app key, and each set
        // replaces the one before.
        return getString(context, appKey + "_" + KEY_ACCOUNT_ID);
    }

    public void setAccountIDWithAppKey(Context context, String appKey, String accountId) {
        putString(context, appKey + "_" + KEY_ACCOUNT_ID, accountId);
    }

    public String getAccountServerWithAppKey(Context context, String appKey, String accountId) {
        return getString(context, accountKey(appKey, accountId, KEY_SERVER));
    }

    public void setAccountServerWithAppKey(Context context, String appKey, String accountId, String server) {
        putString(context, accountKey(appKey, accountId, KEY_SERVER), server);
    }

    public int getAccountAgeWithAppKey(Context context, String appKey, String accountId) {
        // Gives 0 both when no age was stored and when the context is null.
        return getInt(context, accountKey(appKey, accountId, KEY_AGE));
    }

    public void setAccountAgeWithAppKey(Context context, String appKey, String accountId, int age) {
        putInt(context, accountKey(appKey, accountId, KEY_AGE), age);
    }

    public int getAccountGenderWithAppKey(Context context, String appKey, String accountId) {
        return getInt(context, accountKey(appKey, accountId, KEY_GENDER));
    }

    public void setAccountGenderWithAppKey(Context context, String appKey, String accountId, int gender) {
        putInt(context, accountKey(appKey, accountId, KEY_GENDER), gender);
    }

    public int getAccountLevelWithAppKey(Context context, String appKey, String accountId) {
        return getInt(context, accountKey(appKey, accountId, KEY_LEVEL));
    }

    public void setAccountLevelWithAppKey(Context context, String appKey, String accountId, int level) {
        putInt(context, accountKey(appKey, accountId, KEY_LEVEL), level);
    }

    /**
     * 0 when no level time was stored.
     */
    public long getAccountLevelTimeWithAppKey(Context context, String appKey, String accountId) {
        return getLong(context, accountKey(appKey, accountId, KEY_LEVEL_TIME));
    }

    public void setAccountLevelTimeWithAppKey(Context context, String appKey, String accountId, long levelTime) {
        putLong(context, accountKey(appKey, accountId, KEY_LEVEL_TIME), levelTime);
    }

    public String getAccountNameWithAppKey(Context context, String appKey, String accountId) {
        return getString(context, accountKey(appKey, accountId, KEY_NAME));
    }

    public void setAccountNameWithAppKey(Context context, String appKey, String accountId, String name) {
        putString(context, accountKey(appKey, accountId, KEY_NAME), name);
    }

    /**
     * BDGameAccountType.ANONYMOUS when no type was stored.
     */
    public int getAccountTypeWithAppKey(Context context, String appKey, String accountId) {
        return getInt(context, accountKey(appKey, accountId, KEY_TYPE));
    }

    public void setAccountTypeWithAppKey(Context context, String appKey, String accountId, int type) {
        putInt(context, accountKey(appKey, accountId, KEY_TYPE), type);
    }

    /**
     * A missing entry and a null context both give null, so a caller cannot tell them apart.
     */
    private String getString(Context context, String key) {
        SharedPreferences preferences = getPreferences(context);
        if (preferences == null) {
            return null;
        }
        return preferences.getString(key, null);
    }

    private void putString(Context context, String key, String value) {
        SharedPreferences preferences = getPreferences(context);
        if (preferences == null) {
            return;
        }
        // commit() writes synchronously on the calling thread. Its boolean result is not checked.
        preferences.edit().putString(key, value).commit();
    }

    private int getInt(Context context, String key) {
        SharedPreferences preferences = getPreferences(context);
        if (preferences == null) {
            return 0;
        }
        // The int field names (age, gender, level, type) are never written with another type here.
        // getInt would throw ClassCastException on an entry of another type.
        return preferences.getInt(key, 0);
    }

    private void putInt(Context context, String key, int value) {
        SharedPreferences preferences = getPreferences(context);
        if (preferences == null) {
            return;
        }
        preferences.edit().putInt(key, value).commit();
    }

    private long getLong(Context context, String key) {
        SharedPreferences preferences = getPreferences(context);
        if (preferences == null) {
            return 0;
        }
        // The default is 0, so a level time that was never stored reads as 0.
        return preferences.getLong(key, 0);
    }

    private void putLong(Context context, String key, long value) {
        SharedPreferences preferences = getPreferences(context);
        if (preferences == null) {
            return;
        }
        preferences.edit().putLong(key, value).commit();
    }
}
