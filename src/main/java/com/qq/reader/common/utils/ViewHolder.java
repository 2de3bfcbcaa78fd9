/*
 * Caches child view lookups per parent in a SparseArray stored in the parent's tag under
 * R.string.view_holder_key, so repeated lookups of the same id skip findViewById. get delegates to
 * findCachedView. isViewCached only inspects the cache and never creates it.
 */
package com.qq.reader.common.utils;

import android.util.SparseArray;
import android.view.View;

import androidx.annotation.IdRes;

import com.xx.reader.R;

public class ViewHolder {

    public static <T extends View> T findCachedView(View parent, @IdRes int id) {
        SparseArray<View> viewHolder;
        if (parent == null) {
            return null;
        }
        Object object = parent.getTag(R.string.view_holder_key);
        // Any other kind of value under this tag key is replaced by a new, empty cache.
        if (object instanceof SparseArray) {
            viewHolder = (SparseArray<View>) object;
        } else {
            viewHolder = new SparseArray<>();
            parent.setTag(R.string.view_holder_key, viewHolder);
        }
        View childView = viewHolder.get(id);
        if (childView == null) {
            childView = parent.findViewById(id);
            // A child that is not found is stored as null, so the next call searches for it again.
            viewHolder.put(id, childView);
        }
        return (T) childView;
    }

    /** Same as {@link #findCachedView(View, int)}. */
    public static <T extends View> T get(View parent, @IdRes int id) {
        return findCachedView(parent, id);
    }

    public static boolean isViewCached(View parent, @IdRes int id) {
        SparseArray<View> viewHolder;
        Object object = parent.getTag(R.string.view_holder_key);
        if (object instanceof SparseArray) {
            viewHolder = (SparseArray<View>) object;
            return viewHolder.get(id) != null;
        }
        return false;
    }
}
