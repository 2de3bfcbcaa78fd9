/*
 * A ListView that takes part in nested scrolling as a child by passing every NestedScrollingChild
 * call to a NestedScrollingChildHelper bound to itself. The one- and two-argument constructors
 * chain to the three-argument one, which creates the helper and turns nested scrolling on. Each
 * override depends on the helper, so none of them works until it exists.
 */
package com.qq.reader.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.core.view.NestedScrollingChild;
import androidx.core.view.NestedScrollingChildHelper;

import com.qq.reader.statistics.hook.view.HookListView;

public class NestedListView extends HookListView implements NestedScrollingChild {

    /**
     * Set once in the constructor; all the nested-scrolling overrides dereference it.
     */
    private NestedScrollingChildHelper scrollingChildHelper;

    public NestedListView(Context context) {
        this(context, null);
    }

    public NestedListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NestedListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initScrollingChildHelper();
    }

    private void initScrollingChildHelper() {
        scrollingChildHelper = new NestedScrollingChildHelper(this);
        // Must come after the helper is created, because this override delegates to the helper.
        setNestedScrollingEnabled(true);
    }

    @Override
    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        // Returns true when a nested scrolling parent consumed the fling.
        return scrollingChildHelper.dispatchNestedFling(velocityX, velocityY, consumed);
    }

    @Override
    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        return scrollingChildHelper.dispatchNestedPreFling(velocityX, velocityY);
    }

    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        // The parent writes the dx and dy it used into consumed; the return value says whether it
        // used any.
        return scrollingChildHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed,
            int dyUnconsumed,
            int[] offsetInWindow) {
        return scrollingChildHelper
                .dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed,
                        offsetInWindow);
    }

    @Override
    public boolean hasNestedScrollingParent() {
        return scrollingChildHelper.hasNestedScrollingParent();
    }

    @Override
    public boolean isNestedScrollingEnabled() {
        return scrollingChildHelper.isNestedScrollingEnabled();
    }

    @Override
    public void setNestedScrollingEnabled(boolean enabled) {
        scrollingChildHelper.setNestedScrollingEnabled(enabled);
    }

    @Override
    public boolean startNestedScroll(int axes) {
        // Returns false when no parent accepts a nested scroll on the given axes.
        return scrollingChildHelper.startNestedScroll(axes);
    }

    @Override
    public void stopNestedScroll() {
        scrollingChildHelper.stopNestedScroll();
    }

}
