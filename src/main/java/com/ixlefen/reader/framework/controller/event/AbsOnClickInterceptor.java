/*
 * Abstract base for interceptors that react only to taps. Eight non-tap callbacks are overridden
 * to return false, so those events always pass on to the next interceptor in
 * BaseReadPageTouchManager. onSingleTapUp, onDoubleTap and onSingleTapConfirmed keep the inherited
 * false result until a subclass overrides them.
 */
package com.ixlefen.reader.framework.controller.event;

import com.ixlefen.reader.framework.pageinfo.ReadPageInfo;

public abstract class AbsOnClickInterceptor extends SimpleGestureInterceptor {
    @Override
    public boolean onLongPress(MotionPointF motionPointF, ReadPageInfo readPageInfo) {
        return false;
    }

    @Override
    public boolean onUp(MotionPointF motionPointF, ReadPageInfo readPageInfo) {
        return false;
    }

    @Override
    public boolean onFlingEnd(MotionPointF motionPointF, MotionPointF motionPointF1, ReadPageInfo readPageInfo) {
        return false;
    }

    @Override
    public boolean onShowPress(MotionPointF motionPointF, ReadPageInfo readPageInfo) {
        return false;
    }

    /**
     * Returning false here lets later interceptors claim the fling; if none does, the manager's
     * onFling returns false as well.
     */
    @Override
    public boolean onFling(MotionPointF motionPointF, MotionPointF motionPointF1, float v, float v1, ReadPageInfo readPageInfo) {
        return false;
    }

    @Override
    public boolean onDown(MotionPointF motionPointF, ReadPageInfo readPageInfo) {
        return false;
    }

    @Override
    public boolean onScrollEnd(MotionPointF motionPointF, MotionPointF motionPointF1, ReadPageInfo readPageInfo) {
        return false;
    }

    @Override
    public boolean onScroll2(MotionPointF motionPointF, MotionPointF motionPointF1, float v, float v1, ReadPageInfo readPageInfo) {
        return false;
    }
}
