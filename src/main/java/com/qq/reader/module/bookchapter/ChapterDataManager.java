package com.qq.reader.module.bookchapter;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Process-wide cache of the chapter data the reader has loaded, keyed by chapter id, the most
 * recently used last. It outlives the reading page, so the page releases and resets it when it
 * closes.
 */
public class ChapterDataManager {

    private static volatile ChapterDataManager instance;

    private final LinkedHashMap<Long, Object> chapters = new LinkedHashMap<>(16, 0.75f, true);

    public static ChapterDataManager getInstance() {
        if (instance == null) {
            synchronized (ChapterDataManager.class) {
                if (instance == null) {
                    instance = new ChapterDataManager();
                }
            }
        }
        return instance;
    }

    /** Drops the instance; the next getInstance() starts with an empty cache. */
    public static void reset() {
        synchronized (ChapterDataManager.class) {
            if (instance != null) {
                instance.clear();
            }
            instance = null;
        }
    }

    /**
     * Frees the cached chapters. With all false the chapter used last stays, so reading can go on
     * without reloading it.
     */
    public synchronized void release(boolean all) {
        if (all || chapters.isEmpty()) {
            chapters.clear();
            return;
        }
        Map.Entry<Long, Object> last = null;
        for (Map.Entry<Long, Object> entry : chapters.entrySet()) {
            last = entry;
        }
        Long keepId = last.getKey();
        Object keep = last.getValue();
        chapters.clear();
        chapters.put(keepId, keep);
    }

    public synchronized void clear() {
        chapters.clear();
    }
}
