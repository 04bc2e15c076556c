package com.baidu.utils;

import java.util.Collection;

public class CollectionUtil {

    private CollectionUtil() {
    }

    /**
     * True for null or an empty collection.
     */
    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
