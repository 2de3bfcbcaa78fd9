/*
 * Estimates how far a list has scrolled. It stores the height of the first visible child under its
 * adapter position in a static cache, then adds the cached heights of all earlier positions to the
 * part of that child scrolled above the top. Positions never seen on screen count as 0, so the
 * estimate stays low until the list has been scrolled through. The cache is shared by every list,
 * so clearHeightCache should be called when the list or its data changes.
 */
package com.qq.reader.common.utils;

import android.view.View;
import android.widget.AbsListView;

import java.util.Hashtable;

/**
 * 通过缓存各位置子View的高度来估算ListView的滚动距离
 */
public class QuickReturnUtils {
    private static Hashtable<Integer, Integer> heightCache = new Hashtable<Integer, Integer>();

	public static int getScrollOffset(AbsListView listview) {
        View c = listview.getChildAt(0);
        if (c == null) {
            return 0;
        }
        int firstVisiblePosition = listview.getFirstVisiblePosition();
        int top = c.getTop();
        heightCache.put(listview.getFirstVisiblePosition(), c.getHeight());
        int headerHeight = 0;
        headerHeight = -top;
        if (headerHeight < 0) {
            headerHeight = 0;
        }
        // For example, with positions 0 and 1 cached at 100 and 120, and position 2 first visible
        // with top -30, the result is 30 + 100 + 120 = 250.
        for (int i = 0; i < firstVisiblePosition; ++i) {
            if (heightCache.get(i) != null) {
                headerHeight += heightCache.get(i);
            }
        }
        return headerHeight;
    }

    public static void clearHeightCache() {
        heightCache.clear();
    }
}
