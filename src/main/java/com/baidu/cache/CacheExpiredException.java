package com.baidu.cache;

/**
 * Thrown by DataCache.get when the entry for the key has outlived its valid time.
 */
public class CacheExpiredException extends Exception {

    private static final long serialVersionUID = 1L;

}
