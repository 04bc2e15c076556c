package com.baidu.cache;

/**
 * An object the DataCache can hold. The cache keeps the string from buildCacheData and, on a hit,
 * hands it back to parseCacheData of the caller's own object.
 */
public interface Cacheable {

    /**
     * @return the estimated memory size of the object, counted in characters
     */
    long calculateMemSize();

    /**
     * @return the data to keep in the cache
     */
    String buildCacheData();

    /**
     * Fills this object from data built by buildCacheData.
     */
    Cacheable parseCacheData(String cache);

    /**
     * @return whether the object holds data worth caching
     */
    boolean isCacheable();
}
