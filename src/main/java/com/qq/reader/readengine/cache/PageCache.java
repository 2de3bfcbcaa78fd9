package com.qq.reader.readengine.cache;

import android.graphics.Bitmap;

import com.qq.reader.readengine.kernel.PageIndex;

import java.util.EnumMap;
import java.util.Map;

/**
 * The drawn pages of the page view by slot (previous, current, next and their halves): a slot is
 * invalidated to be drawn again, cleared to drop its bitmap.
 */
public class PageCache {

    private final Map<PageIndex, Bitmap> bitmaps = new EnumMap<>(PageIndex.class);
    private final Map<PageIndex, Boolean> valid = new EnumMap<>(PageIndex.class);

    public synchronized Bitmap get(PageIndex index) {
        return Boolean.TRUE.equals(valid.get(index)) ? bitmaps.get(index) : null;
    }

    public synchronized void put(PageIndex index, Bitmap bitmap) {
        Bitmap old = bitmaps.put(index, bitmap);
        if (old != null && old != bitmap && !old.isRecycled()) {
            old.recycle();
        }
        valid.put(index, bitmap != null);
    }

    /** The slot's page is drawn again at the next draw. */
    public synchronized void invalidate(PageIndex index) {
        valid.put(index, false);
    }

    /** Drops the slot's page. */
    public synchronized void clear(PageIndex index) {
        valid.remove(index);
        Bitmap old = bitmaps.remove(index);
        if (old != null && !old.isRecycled()) {
            old.recycle();
        }
    }

    /** Every page is drawn again. */
    public synchronized void reset() {
        valid.clear();
    }

    /** Drops every page. */
    public synchronized void clear() {
        for (PageIndex index : PageIndex.values()) {
            clear(index);
        }
    }

    public void clearCache() {
        clear();
    }

    public void recycleBitmaps() {
        clear();
    }

    public void clearPages() {
        reset();
    }

    public void releaseLayers() {
        reset();
    }

    public void destroy() {
        clear();
    }
}
