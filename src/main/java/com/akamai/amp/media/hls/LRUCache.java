/*
 * Holds one lazily created shared instance. Its map keeps entries in access order, drops the least
 * recently accessed entry once more than sixteen are held, and is emptied by clear under the
 * instance lock.
 */
package com.akamai.amp.media.hls;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Process-wide cache of recently downloaded data, dropping the least recently used entry.
 */
public class LRUCache {

    private static final int MAX_ENTRIES = 16;
    private static LRUCache sInstance;

    /**
     * The true third argument orders entries by access rather than by insertion.
     */
    private final Map<String, byte[]> mEntries = new LinkedHashMap<String, byte[]>(MAX_ENTRIES, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, byte[]> eldest) {
            return size() > MAX_ENTRIES;
        }
    };

    public static synchronized LRUCache getInstance() {
        if (sInstance == null) {
            sInstance = new LRUCache();
        }
        return sInstance;
    }

    public synchronized void clear() {
        mEntries.clear();
    }
}
