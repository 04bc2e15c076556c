package com.baidu.java;

/**
 * A plain java.util.HashMap under the SDK's own name.
 */
public class HashMap<K, V> extends java.util.HashMap<K, V> {

    private static final long serialVersionUID = 1L;
}
