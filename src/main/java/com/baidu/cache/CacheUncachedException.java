package com.baidu.cache;

/**
 * Thrown by DataCache.get when no usable entry is stored for the key.
 */
public class CacheUncachedException extends Exception {

    private static final long serialVersionUID = 1L;

}
