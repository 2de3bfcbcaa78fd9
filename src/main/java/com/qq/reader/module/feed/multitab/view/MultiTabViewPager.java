/*
 * A wrap-content-height ViewPager that decides on each touch event whether its parent may
 * intercept, keeping mostly horizontal drags for itself and releasing mostly vertical ones to the
 * parent. lastX and lastY carry the previous raw position from one event to the next.
 */
package com.qq.reader.module.feed.multitab.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.qq.reader.view.WrapContentHeightViewPager;

public class MultiTabViewPager extends WrapContentHeightViewPager {

    int lastX = -1;
    int lastY = -1;

    public MultiTabViewPager(Context context) {
        super(context);
    }

    public MultiTabViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 父容器控件的触摸事件不处理，上下滑动交给父容器处理。
     * 左右滑动，交给view pager处理
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int x = (int) ev.getRawX();
        int y = (int) ev.getRawY();
        int dealtX = 0;
        int dealtY = 0;

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 保证子View能够接收到Action_move事件
                getParent().requestDisallowInterceptTouchEvent(true);
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_MOVE:

                // Both deltas start at 0 on every call, so they hold only the step since the
                // previous event; for example, 5 px sideways and 8 px down gives 5 < 8 and lets
                // the parent scroll.
                dealtX += Math.abs(x - lastX);
                dealtY += Math.abs(y - lastY);
                // 以左右滑动作为是否拦截的判断依据
                if (dealtX >= dealtY) {

                    getParent().requestDisallowInterceptTouchEvent(true);
                } else {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                lastX = x;
                lastY = y;
                break;
            default:
                break;
        }

        // Every event still reaches the normal ViewPager handling, whatever was decided about the
        // parent.
        return super.dispatchTouchEvent(ev);
    }
}
