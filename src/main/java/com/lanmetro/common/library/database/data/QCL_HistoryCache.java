package com.lanmetro.common.library.database.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/** The most recently used entries, at most size of them; a put of a known key makes it the newest. */
public class QCL_HistoryCache<K, V> {
    private final int size;
    private final LinkedHashMap<K, V> map;

    public QCL_HistoryCache(final int size) {
        this.size = size;
        // Access order (true): a get or put moves the key to the newest place.
        this.map = new LinkedHashMap<K, V>(16, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
                // Example: with size 3, a fourth key drops the least recently used one; with size
                // 0 or less every entry is dropped at once.
                return size() > QCL_HistoryCache.this.size;
            }
        };
    }

    public synchronized void put(K key, V value) {
        map.remove(key);
        map.put(key, value);
    }

    public synchronized void clear() {
        map.clear();
    }

    /** The entries, newest first. */
    public synchronized ArrayList<V> getHistoryList() {
        ArrayList<V> list = new ArrayList<>(map.values());
        // Iteration runs from least to most recently used, so the copy is reversed; callers get a
        // snapshot, not the live map.
        Collections.reverse(list);
        return list;
    }
}
