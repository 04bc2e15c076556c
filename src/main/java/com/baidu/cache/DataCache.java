package com.baidu.cache;

import android.content.Context;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Process-wide in-memory cache of response data, keyed by a string and valid for a given time.
 * Entries are kept in least-recently-used order, and the oldest are dropped when the summed sizes
 * pass MAX_SIZE. All methods are synchronized, because requests run on pool threads.
 */
public class DataCache {

    // sizes are counted in characters
    private static final long MAX_SIZE = 2 * 1024 * 1024;

    private static DataCache instance;

    private final LinkedHashMap<String, Entry> mEntries = new LinkedHashMap<String, Entry>(16, 0.75f, true);
    private long mTotalSize = 0;

    private static class Entry {
        String mData;
        long mExpiresTime;
        long mSize;
    }

    private DataCache() {
    }

    /**
     * The cache is held in memory only, so the Context is not kept.
     */
    public static synchronized DataCache getInstance(Context context) {
        if (instance == null) {
            instance = new DataCache();
        }
        return instance;
    }

    /**
     * Parses the live entry for the key into target and returns target.
     * 
     * @throws CacheUncachedException when nothing is stored for the key, or the stored data no
     *             longer parses into a cacheable object
     * @throws CacheExpiredException when the entry has expired; the entry is dropped
     */
    public Cacheable get(String key, Cacheable target) throws CacheExpiredException, CacheUncachedException {
        Entry entry;
        synchronized (this) {
            entry = mEntries.get(key);
            if (entry == null) {
                throw new CacheUncachedException();
            }
            if (entry.mExpiresTime < System.currentTimeMillis()) {
                remove(key);
                throw new CacheExpiredException();
            }
        }

        Cacheable result = target.parseCacheData(entry.mData);
        if (!result.isCacheable()) {
            synchronized (this) {
                if (mEntries.get(key) == entry) {
                    remove(key);
                }
            }
            throw new CacheUncachedException();
        }
        return result;
    }

    /**
     * Stores the value's cache data for validTime ms. A null key, a validTime <= 0 or a value that
     * is not cacheable stores nothing.
     */
    public void put(String key, Cacheable value, long validTime) {
        if (key == null || validTime <= 0 || !value.isCacheable()) {
            return;
        }
        String data = value.buildCacheData();
        if (data == null) {
            return;
        }
        Entry entry = new Entry();
        entry.mData = data;
        entry.mExpiresTime = System.currentTimeMillis() + validTime;
        entry.mSize = Math.max(value.calculateMemSize(), data.length());

        synchronized (this) {
            remove(key);
            mEntries.put(key, entry);
            mTotalSize += entry.mSize;
            Iterator<Map.Entry<String, Entry>> iter = mEntries.entrySet().iterator();
            while (mTotalSize > MAX_SIZE && iter.hasNext()) {
                mTotalSize -= iter.next().getValue().mSize;
                iter.remove();
            }
        }
    }

    public synchronized void clearCache() {
        mEntries.clear();
        mTotalSize = 0;
    }

    private void remove(String key) {
        Entry old = mEntries.remove(key);
        if (old != null) {
            mTotalSize -= old.mSize;
        }
    }
}
