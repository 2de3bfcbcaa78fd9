/*
 * Pairs a list of cached find-page items with an insertion-ordered string map, and reports whether
 * both hold data.
 */
package com.qq.reader.module.findpage.data;

import com.qq.reader.module.findpage.entity.FindPageCacheItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class FindPageCacheData {

    public List<FindPageCacheItem> items = new ArrayList<FindPageCacheItem>();
    public LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();

    public FindPageCacheData() {
    }

    /**
     * Keeps the caller's list and map references as given.
     */
    public FindPageCacheData(List<FindPageCacheItem> items, LinkedHashMap<String, String> map) {
        this.items = items;
        this.map = map;
    }

    public void clear() {
        items.clear();
        map.clear();
    }

    /**
     * True only when both are non-null and non-empty, so a list with items but an empty map gives
     * false.
     */
    public boolean hasData() {
        return items != null && items.size() > 0 && map != null && !map.isEmpty();
    }

}
