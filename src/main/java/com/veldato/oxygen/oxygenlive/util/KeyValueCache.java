/*
 * Bounded in-memory map that drops its oldest entry once a put pushes the size past the limit,
 * which is 100 by default.
 */
package com.veldato.oxygen.oxygenlive.util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Cache allowing key, value pairs to be kept in memory
 *
 */
public class KeyValueCache<K, V> extends LinkedHashMap<K, V> {
    private static final long serialVersionUID = 1L;
    private static final int DEFAULT_SIZE = 100;
    private int mMaxSize;

    public KeyValueCache() {
        this(DEFAULT_SIZE);
    }

    public KeyValueCache(int maxSize) {
        mMaxSize = maxSize;
    }

    public void setObject(K key, V obj) {
        if (containsKey(key)) {
            // Removing first makes a re-set key count as newest, since LinkedHashMap insertion
            // order ignores re-puts of an existing key.
            remove(key);
        }
        put(key, obj);
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
        return size() > mMaxSize;
    }
}
