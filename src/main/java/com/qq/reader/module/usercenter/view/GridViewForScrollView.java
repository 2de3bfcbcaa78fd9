/*
 * A sticky-header grid that ignores the height its parent offers and measures itself tall enough
 * for all its rows, so a scrolling parent can scroll it as one block.
 */
package com.qq.reader.module.usercenter.view;

import android.content.Context;
import android.util.AttributeSet;

import com.qq.reader.module.feed.mypreference.StickyGridHeadersGridView;

public class GridViewForScrollView extends StickyGridHeadersGridView {
    public GridViewForScrollView(Context context) {
        super(context);
    }

    /**
     * The size stays within the 30 bits a MeasureSpec leaves for its size, so it cannot spill into
     * the mode bits.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measure with the largest AT_MOST height so every row is laid out inside a scroll view.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }

    public GridViewForScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GridViewForScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
