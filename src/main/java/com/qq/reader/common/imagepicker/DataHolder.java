/*
 * A process-wide singleton map from string keys to ImageItem lists, used to hand a list from one
 * caller to another by key. put ignores null lists. get and remove return null for unknown keys,
 * and remove also drops the entry.
 */
package com.qq.reader.common.imagepicker;

import androidx.annotation.Nullable;

import com.qq.reader.common.imagepicker.bean.ImageItem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataHolder {

    private static DataHolder instance = null;

    private Map<String, List<ImageItem>> dataMap = new HashMap<>();

    private DataHolder() {

    }

    public static DataHolder getInstance() {
        // Lazily created on first use. The lock is taken only while no instance exists yet.
        if (instance == null) {
            synchronized (DataHolder.class) {
                if (instance == null) {
                    instance = new DataHolder();
                }
            }
        }
        return instance;
    }

    /**
     * remove data from dataHolder, and return it
     */
    @Nullable
    public Object remove(String key) {
        if (dataMap != null && instance != null) {
            return dataMap.remove(key);
        } else {

            return null;
        }
    }

    @Nullable
    public Object get(String key) {
        if (dataMap != null && instance != null) {
            return dataMap.get(key);
        } else {

            return null;
        }
    }

    /**
     * A null list is not stored, so the key keeps any earlier value.
     */
    public void put(String key, List<ImageItem> data) {
        if (dataMap != null && data != null) {
            dataMap.put(key, data);
        }

    }
}
