package com.ixlefen.reader.framework.controller.event;

import com.ixlefen.reader.framework.pageinfo.ReadPageInfo;

import java.util.Vector;

import org.jetbrains.annotations.Nullable;

/**
 * Callbacks for one gesture. Returning true stops later interceptors from seeing that event; false
 * passes it on.
 */
public interface IGestureInterceptor {

    /**
     * @return true to break the event chain; else to continue to next interceptor
     */
    boolean onDown(MotionPointF downMotionPointF, ReadPageInfo readPageInfo);

    /**
     * @return true to break the event chain; else to continue to next interceptor
     */
    boolean onLongPress(MotionPointF downMotionPointF, ReadPageInfo readPageInfo);

    /**
     * @return true to break the event chain; else to continue to next interceptor
     */
    boolean onScrollEnd(MotionPointF downMotionPointF, MotionPointF upMotionPointF, ReadPageInfo upReadPageInfo);

    /**
     * Same chain rule. The down point is the one recorded at the gesture's start, tagged with the
     * page under the up point.
     */
    boolean onFlingEnd(@Nullable MotionPointF downMotionPointF, MotionPointF motionPointF2, ReadPageInfo upReadPageInfo);

    /**
     * True stops the chain, but the manager still reports false to the detector.
     */
    boolean onUp(MotionPointF motionPointF,ReadPageInfo upReadPageInfo);

    /**
     * @return true to break the event chain; else to continue to next interceptor;
     */
    boolean onShowPress(MotionPointF downMotionPointF, ReadPageInfo readPageInfo);

    /**
     * @return true to break the event chain; else to continue to next interceptor;
     */
    boolean onSingleTapUp(MotionPointF motionPointF, ReadPageInfo startPage, Vector<ReadPageInfo> currentPages);

    /**
     * @return true to break the event chain; else to continue to next interceptor;
     */
    boolean onFling(@Nullable MotionPointF downMotionPointF, MotionPointF upMotionPointF, float velocityX, float velocityY, ReadPageInfo upReadPageInfo);

    /**
     * True stops the chain; the manager always reports false to the detector.
     */
    boolean onDoubleTap(MotionPointF motionPointF, ReadPageInfo upReadPageInfo);

    /**
     * from scroll move event
     *
     * @return true to break the event chain; else to continue to next interceptor
     */
    boolean onScroll2(@Nullable MotionPointF downMotionPointF, MotionPointF moveMotionPointF, float distanceX, float distanceY, ReadPageInfo moveReadPageInfo);

    /**
     * True stops the chain; the manager always reports false to the detector.
     */
    boolean onSingleTapConfirmed(MotionPointF motionPointF, ReadPageInfo startPage);

}
