package com.ixlefen.reader.framework.cache;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Pages of the chapters laid out lately, by chapter id. Holds at most {@link #MAX_SIZE} chapters;
 * the one used longest ago goes first, and the listener is told of each chapter that leaves.
 */
public class RichPageCache {

    public static final int MAX_SIZE = 6;

    public interface OnCacheRemoveListener {
        void onCacheRemove(long chapterId);
    }

    private final LinkedHashMap<Long, RichPageCacheItem> items = new LinkedHashMap<>(16, 0.75f, true);
    private OnCacheRemoveListener removeListener;

    public void setOnCacheRemoveListener(OnCacheRemoveListener listener) {
        this.removeListener = listener;
    }

    public synchronized RichPageCacheItem get(long chapterId) {
        return items.get(chapterId);
    }

    public synchronized void put(long chapterId, RichPageCacheItem item) {
        if (item == null) {
            return;
        }
        item.setChapterId(chapterId);
        items.put(chapterId, item);
        Iterator<Map.Entry<Long, RichPageCacheItem>> it = items.entrySet().iterator();
        while (items.size() > MAX_SIZE && it.hasNext()) {
            long removed = it.next().getKey();
            it.remove();
            notifyRemoved(removed);
        }
    }

    public synchronized RichPageCacheItem remove(long chapterId) {
        RichPageCacheItem item = items.remove(chapterId);
        if (item != null) {
            notifyRemoved(chapterId);
        }
        return item;
    }

    public synchronized List<Long> chapterIds() {
        return new ArrayList<>(items.keySet());
    }

    public synchronized void clear() {
        List<Long> ids = new ArrayList<>(items.keySet());
        items.clear();
        for (long id : ids) {
            notifyRemoved(id);
        }
    }

    /** Drops everything without telling the listener, when the reader closes. */
    public synchronized void release() {
        items.clear();
        removeListener = null;
    }

    private void notifyRemoved(long chapterId) {
        if (removeListener != null) {
            removeListener.onCacheRemove(chapterId);
        }
    }
}
