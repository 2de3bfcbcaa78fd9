/*
 * Makes a ViewPager that ignores touch entirely until setScanScroll(true) is called. While
 * scanScroll is false, both interception and touch handling return false, so swipes pass on to
 * children or parents. setCurrentItem still changes pages from code.
 */
package com.qq.reader.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.qq.reader.statistics.hook.view.HookViewPager;

/**
 * 可控制是否响应滑动事件的ViewPager
 */
public class ScrollControlViewPager extends HookViewPager {

    /**
     * 是否响应滑动事件
     */
    private boolean scanScroll = false;

    public ScrollControlViewPager(Context context) {
        super(context);
    }

    public ScrollControlViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (scanScroll) {
            return super.onInterceptTouchEvent(ev);
        } else {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (scanScroll) {
            return super.onTouchEvent(ev);
        } else {
            // Returning false here also means the pager does not consume a down event, so it
            // receives no further events of that gesture.
            return false;
        }
    }

    @Override
    public void scrollTo(int x, int y) {
        // This override and both setCurrentItem overrides only delegate to ViewPager and change no
        // behavior.
        super.scrollTo(x, y);
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        super.setCurrentItem(item, smoothScroll);
    }

    /**
     * 打开或关闭滑动事件
     *
     * @param scanScroll ：true 打开滑动事件 ，false 关闭滑动事件
     */
    public void setScanScroll(boolean scanScroll) {
        this.scanScroll = scanScroll;
    }

    @Override
    public void setCurrentItem(int item) {
        super.setCurrentItem(item);
    }
}
