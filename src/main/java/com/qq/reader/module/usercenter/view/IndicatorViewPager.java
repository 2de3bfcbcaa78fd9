/*
 * A ViewPager whose swipe paging is switched off. swipeEnabled starts false and nothing in this
 * class sets it, so drags never turn pages and pages change only through setCurrentItem.
 */
package com.qq.reader.module.usercenter.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.qq.reader.statistics.hook.view.HookViewPager;

public class IndicatorViewPager extends HookViewPager {
    private Context context;
    private boolean swipeEnabled = false;

    public IndicatorViewPager(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Returning false keeps the pager from taking over a drag, so the touch goes on to the page's
     * own children.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (this.swipeEnabled) {
            return super.onInterceptTouchEvent(ev);
        }
        return false;
    }

    /**
     * With swiping off, the pager does not consume the event, and it goes back up to the parent
     * views.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (this.swipeEnabled) {
            return super.onTouchEvent(ev);
        }
        return false;
    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, y);
    }

    @Override
    public void setCurrentItem(int item) {
        super.setCurrentItem(item);
    }

    public IndicatorViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }
}
