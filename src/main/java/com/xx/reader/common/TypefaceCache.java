/*
 * Loads font files as Typeface objects and keeps the four most recently used in an LRU cache keyed
 * by file path.
 */
package com.xx.reader.common;

import android.graphics.Typeface;

import androidx.collection.LruCache;

import com.qq.reader.component.logger.Logger;

public class TypefaceCache {
    private static final LruCache<String, Typeface> typefaceCache = new LruCache<>(4);

    public static Typeface loadTypeface(String fontName) {
        Typeface typeface = typefaceCache.get(fontName);
        if (typeface != null) {
            return typeface;
        }
        try {
            typeface = Typeface.createFromFile(fontName);
        } catch (Exception ex) {
            ex.printStackTrace();
            Logger.e("TypefaceCache", ex, true);
        }
        // A failed load returns null and is not cached, so the next call for that path reads the
        // file again.
        if (typeface != null) {
            typefaceCache.put(fontName, typeface);
        }
        return typeface;
    }
}
