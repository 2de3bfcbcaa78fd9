package com.qq.reader.statistics.ui;

import android.util.SparseArray;
import android.view.View;

import com.qq.reader.statistics.selector.R;

/** Looks up a child view of a root once and keeps it in the root's view cache (a tag of the root). */
public class ViewHolder {

    @SuppressWarnings("unchecked")
    public static View a(View root, int id) {
        SparseArray<View> cache = (SparseArray<View>) root.getTag(R.id.spd_view_holder);
        if (cache == null) {
            cache = new SparseArray<>();
            root.setTag(R.id.spd_view_holder, cache);
        }
        View child = cache.get(id);
        if (child == null) {
            child = root.findViewById(id);
            if (child != null) {
                cache.put(id, child);
            }
        }
        return child;
    }
}
