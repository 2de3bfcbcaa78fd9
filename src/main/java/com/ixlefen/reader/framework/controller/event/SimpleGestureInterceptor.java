/*
 * No-op implementation of IGestureInterceptor in which each of its eleven callbacks returns false,
 * so an instance never stops dispatch and every event reaches later interceptors. Subclasses
 * override just the callbacks they need and return true to claim one. For onDown, onScroll2,
 * onFling, onScrollEnd, onFlingEnd and onSingleTapUp, a true result also becomes
 * BaseReadPageTouchManager's return value. For onUp, onDoubleTap, onLongPress, onShowPress and
 * onSingleTapConfirmed, true only ends the loop.
 */
package com.ixlefen.reader.framework.controller.event;

import com.ixlefen.reader.framework.pageinfo.ReadPageInfo;

import java.util.Vector;

public class SimpleGestureInterceptor implements IGestureInterceptor {
    @Override
    public boolean onDown(MotionPointF downMotionPointF, ReadPageInfo readPageInfo) {
        return false;
    }

    @Override
    public boolean onLongPress(MotionPointF downMotionPointF, ReadPageInfo readPageInfo) {
        return false;
    }

    @Override
    public boolean onScrollEnd(MotionPointF downMotionPointF, MotionPointF upMotionPointF, ReadPageInfo upReadPageInfo) {
        return false;
    }

    @Override
    public boolean onFlingEnd(MotionPointF downMotionPointF, MotionPointF motionPointF2, ReadPageInfo upReadPageInfo) {
        return false;
    }

    @Override
    public boolean onUp(MotionPointF motionPoint, ReadPageInfo readPageInfo) {
        return false;
    }

    @Override
    public boolean onShowPress(MotionPointF downMotionPointF, ReadPageInfo readPageInfo) {
        return false;
    }

    /**
     * currentPages comes from IPageGetter.getCurrentPageList and is null when the manager has no
     * page getter.
     */
    @Override
    public boolean onSingleTapUp(MotionPointF motionPointF, ReadPageInfo startPage, Vector<ReadPageInfo> currentPages) {
        return false;
    }

    @Override
    public boolean onFling(MotionPointF downMotionPointF, MotionPointF upMotionPointF, float velocityX, float velocityY, ReadPageInfo upReadPageInfo) {
        return false;
    }

    @Override
    public boolean onDoubleTap(MotionPointF motionPointF, ReadPageInfo upReadPageInfo) {
        return false;
    }

    /**
     * downMotionPointF stays the same for every move of one drag, while moveMotionPointF follows
     * the finger.
     */
    @Override
    public boolean onScroll2(MotionPointF downMotionPointF, MotionPointF moveMotionPointF, float distanceX, float distanceY, ReadPageInfo moveReadPageInfo) {
        return false;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionPointF motionPointF, ReadPageInfo startPage) {
        return false;
    }
}
