/*
 * Caches detached views keyed by layout id in an LRULinkedHashMap sized by the constructor
 * argument. Because keys are unique, putView replaces any earlier view for the same id. takeView
 * removes what it returns, so the caller owns that view.
 */
package com.qq.reader.view.slot;

import android.view.View;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;

import com.qq.reader.utils.LRULinkedHashMap;

import java.util.Iterator;
import java.util.Map;

/**
 * 按布局id缓存view
 */
public class ViewPool {

    private LRULinkedHashMap<Integer, View> views;

    ViewPool(int maxSize){
        views = new LRULinkedHashMap<>(maxSize);
    }

    void putView(@LayoutRes int layoutId, @NonNull View view){
        views.put(layoutId, view);
    }

    View takeView(@LayoutRes int layoutId){
        // An empty pool returns null at once.
        if(views.size() <= 0) return null;
        View view = null;
        Iterator<Map.Entry<Integer, View>> iterator = views.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Integer, View> entry = iterator.next();
            // The Integer key unboxes against the int, so this compares values.
            if(entry.getKey() == layoutId){
                view = entry.getValue();
                break;
            }
        }
        if(view == null) return null;
        views.remove(layoutId);
        return view;
    }

}
