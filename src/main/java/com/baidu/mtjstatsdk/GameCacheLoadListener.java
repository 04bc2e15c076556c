package com.baidu.mtjstatsdk;

import android.content.Context;

import java.util.HashMap;

import org.json.JSONArray;

/**
 * Implemented by the game statistics (BDGameDataCore) and registered once with DataCore, which
 * uses it to fetch the cached game data for an upload and to reset it after a successful one.
 */
public interface GameCacheLoadListener {

    /**
     * The in-memory game data of the key, per account ID.
     */
    HashMap<String, Object> getBDGameAccountHashMap(String appKey);

    /**
     * Called after the key's cached data was sent: drops what was sent and keeps the profile.
     */
    void clearDataCoreHashWithAPPKey(Context context, String appKey);

    /**
     * Writes the in-memory game data of the key to its cache file.
     */
    void writeLogToFile(Context context, String appKey);

    HashMap<String, Object> readLogFromFileDataCoreHash(Context context, String appKey);

    /**
     * The cached game data of the key as a JSON array of accounts, or null.
     */
    JSONArray getCacheLog(Context context, String appKey);
}
