/*
 * Provides a ViewPager with two independent switches over dragging and a way to swap its
 * page-animation Scroller. setEnableScroll(false) stops the pager from intercepting move events,
 * which leaves drags to child views. lockScroll makes canScroll report false, so scrollable
 * children no longer keep the drag from the pager. Exceptions thrown during touch interception are
 * logged and treated as interception. setScroller writes ViewPager's private mScroller field by
 * reflection.
 */
package com.qq.reader.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.qq.reader.component.logger.Logger;
import com.qq.reader.statistics.hook.view.HookViewPager;

import java.lang.reflect.Field;

public class RankBaseViewPager extends HookViewPager {
    private boolean scrollEnabled = true;
    /**
     * Once lockScroll sets this, it stays true, because no method in this class clears it.
     */
    private boolean mScrollLocked = false;

    private boolean isScrollable() {
        return !mScrollLocked;
    }

    public void lockScroll() {
        mScrollLocked = true;
    }

    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        // ViewPager leaves a drag to a descendant when this returns true, so returning false while
        // locked keeps the drag with the pager.
        return isScrollable() && super.canScroll(v, checkV, dx, x, y);
    }

    public RankBaseViewPager(@NonNull Context context) {
        super(context);
    }

    public RankBaseViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!scrollEnabled) {
            int action = ev.getAction();
            // Only moves are filtered here; down, up and cancel still go through ViewPager's own
            // handling.
            if ((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_MOVE) {
                return false;
            }
        }
        boolean intercepted;
        try {
            intercepted = super.onInterceptTouchEvent(ev);
        } catch (Exception e) {
            Logger.w("BaseViewPager", e.getMessage());
            e.printStackTrace();
            // A failure inside ViewPager's interception is logged and counted as interception, so
            // the gesture is taken from the children and handled by this pager.
            intercepted = true;
        }
        return intercepted;
    }

    /**
     * 设置是否可以滑动，默认为true
     *
     * @param enable true 可以滑动 false 不可滑动
     */
    public void setEnableScroll(boolean enable) {
        scrollEnabled = enable;
    }

    /**
     * 使用FixedSpeedScroller作为Scroller
     */
    public void setFixedSpeedScroller() {
        FixedSpeedScroller scroller = new FixedSpeedScroller(getContext(), null);
        setScroller(scroller);
    }

    /**
     * 通过反射替换ViewPager的Scroller
     *
     * @param scroller 新的Scroller
     */
    public void setScroller(Scroller scroller) {
        Field mScroller;
        try {
            // If the field cannot be found or set, the stack trace is printed and the pager keeps
            // its current Scroller.
            mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            mScroller.set(this, scroller);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }
}
