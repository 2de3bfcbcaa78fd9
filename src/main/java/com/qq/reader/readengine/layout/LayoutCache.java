package com.qq.reader.readengine.layout;

import java.util.HashMap;
import java.util.Map;

/**
 * The layouts the kernel keeps of chapters it laid out (by a key of book, chapter and settings), so
 * a chapter shown again is not laid out again. A change of font or size resets it.
 */
public final class LayoutCache {

    private static final int MAX_ENTRIES = 16;
    private static final Map<String, Object> CACHE = new HashMap<>();

    private LayoutCache() {
    }

    public static synchronized Object get(String key) {
        return CACHE.get(key);
    }

    public static synchronized void put(String key, Object layout) {
        if (CACHE.size() >= MAX_ENTRIES && !CACHE.containsKey(key)) {
            CACHE.clear();
        }
        CACHE.put(key, layout);
    }

    /** Drops every kept layout. */
    public static synchronized void reset() {
        CACHE.clear();
    }
}
