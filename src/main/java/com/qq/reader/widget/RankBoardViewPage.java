/*
 * Adds two more checks to RankBaseViewPager's interception of horizontal drags: a flag set by
 * setCanHorizontalScroll and an optional ShouldIntercept callback consulted on each event. The
 * callback is reset when a gesture ends.
 */
package com.qq.reader.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class RankBoardViewPage extends RankBaseViewPager {
    private boolean canHorizontalScroll = true;
    private ShouldIntercept interceptor;

    public RankBoardViewPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RankBoardViewPage(Context context) {
        super(context);
    }

    public interface ShouldIntercept {
        boolean shouldIntercept();

        void reset();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        final int action = ev.getAction() & MotionEvent.ACTION_MASK;
        boolean noIntercept = !canHorizontalScroll;
        if (!noIntercept && interceptor != null) {
            // Example: with the flag true and a callback returning false, a move is left to the
            // children; with no callback, only the flag decides.
            noIntercept = !interceptor.shouldIntercept();
        }
        if (noIntercept && action == MotionEvent.ACTION_MOVE) {
            return false;
        }
        // The callback is queried a second time here, and reset is called only when it still
        // answers true on an up or cancel.
        if (interceptor != null && interceptor.shouldIntercept() && (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP)) {
            interceptor.reset();
        }
        return super.onInterceptTouchEvent(ev);
    }

    public void setCanHorizontalScroll(boolean canHorizontalScroll) {
        this.canHorizontalScroll = canHorizontalScroll;
    }

    public void setShouldIntercept(ShouldIntercept interceptor) {
        this.interceptor = interceptor;
    }
}
