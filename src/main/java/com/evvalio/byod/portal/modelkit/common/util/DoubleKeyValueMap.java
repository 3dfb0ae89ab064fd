package com.evvalio.byod.portal.modelkit.common.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A map whose values are found by a pair of keys (for example an app and a day).
 */
public class DoubleKeyValueMap<K1, K2, V> {

    private final ConcurrentHashMap<K1, ConcurrentHashMap<K2, V>> maps = new ConcurrentHashMap<>();

    /**
     * The value stored under both keys, or null.
     */
    public V get(K1 key1, K2 key2) {
        if (key1 == null || key2 == null) {
            return null;
        }
        Map<K2, V> inner = maps.get(key1);
        return inner == null ? null : inner.get(key2);
    }
}
