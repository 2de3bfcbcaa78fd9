/*
 * Pools views by integer key: addRecycledView appends a view to that key's list, and
 * getRecycledView hands one back, so a view can be reused instead of built again.
 */
package com.ixlefen.reader.framework.entity.reader.line;

import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LineInfoLayerRecycleCache {

    private final Map<Integer, List<View>> recycledViews = new HashMap<>();

    public void addRecycledView(int id, View view) {
        List<View> views = recycledViews.get(id);
        if (views == null) {
            views = new ArrayList<>();
            recycledViews.put(id, views);
        }
        views.add(view);
    }

    public View getRecycledView(int id) {
        List<View> views = recycledViews.get(id);
        // First in, first out: the view pooled earliest for the key is removed and returned, and
        // null comes back when the key has no pooled view.
        if (views != null && views.size() > 0) {
            return views.remove(0);
        }
        return null;
    }
}
