package cache;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An in-memory cache: a map that keeps at most MAX_ENTRIES entries and drops the least recently
 * used one when a put goes beyond that. Null keys and values are allowed, so a cached null can be
 * told apart from a missing entry with containsKey.
 */
public class CacheMap<K, V> extends LinkedHashMap<K, V> {
    private static final int MAX_ENTRIES = 64;

    public CacheMap() {
        super(16, 0.75f, true);
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
        return size() > MAX_ENTRIES;
    }
}
