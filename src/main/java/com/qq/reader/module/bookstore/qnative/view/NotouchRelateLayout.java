/*
 * A relative layout that can be switched to take every touch away from its children. Whenever
 * onInterceptTouchEvent sees needIntercept as true, it claims the event, so children receive no
 * further touches in that gesture; otherwise default interception applies.
 */
package com.qq.reader.module.bookstore.qnative.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.qq.reader.statistics.hook.view.HookRelativeLayout;

/**
 * needIntercept 为 true 时拦截所有子视图的触摸事件
 */
public class NotouchRelateLayout extends HookRelativeLayout {

    /**
     * Boxed Boolean: passing null to setNeedIntercept makes the next intercept check throw
     * NullPointerException when it unboxes.
     */
    Boolean needIntercept = false;

    public NotouchRelateLayout(Context context) {
        super(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if(needIntercept){
            return true;
        }else {
            return super.onInterceptTouchEvent(event);
        }
    }

    /**
     * Takes effect from the next event that reaches onInterceptTouchEvent; an event stream already
     * intercepted stays with this layout.
     */
    public void setNeedIntercept(Boolean needIntercept) {
        this.needIntercept = needIntercept;
    }

    public NotouchRelateLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NotouchRelateLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
