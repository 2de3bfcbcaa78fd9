/*
 * Holds one category section: its type, title and item list, plus optional sub-lists keyed by tab
 * name for the selection menu.
 */
package com.xx.reader.category.item;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CategoryItemBean {
    public int type;
    public String title;
    public int itemCount, defaultCount;
    public List<?> items;
    public Map<?, List<?>> subItems;
    public List<String> tabNames = new ArrayList<>();

    public <T> CategoryItemBean(int type, String title, List<T> items) {
        this.type = type;
        this.title = title;
        this.items = items;
        // itemCount is fixed at construction; defaultCount stays 0 unless set from outside.
        this.itemCount = items.size();
    }

    public <V> void setSubItems(HashMap<String, List<V>> childInner) {
        subItems = new HashMap<>(childInner);
        // tabNames follows the HashMap's key order, which CategoryItem uses to map a menu index
        // back to a key.
        tabNames.addAll(childInner.keySet());
    }
}
