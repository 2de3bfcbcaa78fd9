/*
 * Turns raw MotionEvents into gesture callbacks and hands each one to an ordered list of
 * IGestureInterceptor objects. onTouchEvent forwards to a ReadGestureDetector whose listener, the
 * inner ReadGestureListener, converts each event's position into a MotionPointF plus the
 * ReadPageInfo found there by the IPageGetter. It then walks the interceptors front to back until
 * one returns true. The listener keeps a copy of the gesture's down event so scroll, fling and end
 * callbacks can report where the gesture started. Until setPageGetter is called, every page
 * argument passed to interceptors is null.
 */
package com.ixlefen.reader.framework.controller.event;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixlefen.reader.framework.pageinfo.ReadPageInfo;
import com.ixlefen.reader.framework.setting.IGestureConfiguration;
import com.ixlefen.reader.framework.utils.TouchUtil;
import com.ixlefen.reader.framework.utils.log.Logger;
import com.ixlefen.reader.framework.view.pageflip.ReadGestureDetector;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class BaseReadPageTouchManager implements IReadPageTouchManager {

    /**
     * Built in the constructor around gestureListener, which is already set because field
     * initializers run before the constructor body.
     */
    private final ReadGestureDetector gestureDetector;

    @Nullable
    private IPageGetter pageGetter;
    /**
     * Dispatch order is list order, and index 0 is asked first. Duplicates are not checked, so an
     * interceptor added twice is called twice per event.
     */
    private final List<IGestureInterceptor> interceptors = new ArrayList<>();

    /**
     * Nothing in this class changes the flag except setIntercepting.
     */
    private boolean intercepting = false;

    private final ReadGestureListener gestureListener = new ReadGestureListener();

    public BaseReadPageTouchManager(Context context, @NonNull IGestureConfiguration configuration) {
        gestureDetector = new ReadGestureDetector(context, gestureListener);
        gestureDetector.setGestureConfiguration(configuration);
        // The fling listener is registered only when the configuration enables fling; otherwise
        // the detector is never given one.
        if (configuration.isFlingEnabled()) {
            gestureDetector.setFlingListener(gestureListener);
        }
    }

    @Override
    public void removeInterceptor(@NonNull IGestureInterceptor interceptor) {
        if (interceptor != null) {
            // List.remove drops only the first occurrence, so an interceptor added twice stays
            // registered once.
            this.interceptors.remove(interceptor);
        }
    }

    @Override
    public void addInterceptor(@NonNull IGestureInterceptor interceptor) {
        addInterceptorWithPriority(interceptor, false);
    }

    @Override
    public void addInterceptorWithPriority(@NonNull IGestureInterceptor interceptor, boolean preempt) {
        // A null interceptor is silently ignored despite the annotation.
        if (interceptor != null) {
            if (preempt) {
                // Preempting puts the interceptor ahead of all existing ones. For example, adding
                // A, then B normally, then C with preempt gives the order C, A, B.
                this.interceptors.add(0, interceptor);
            } else {
                this.interceptors.add(interceptor);
            }
        }
    }

    @Override
    public void setPageGetter(@NonNull IPageGetter pageGetter) {
        this.pageGetter = pageGetter;
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    public void setIntercepting(boolean intercepting) {
        this.intercepting = intercepting;
    }

    @Override
    public boolean isIntercepting(@NonNull MotionEvent event) {
        // The event argument is ignored; the answer is whatever setIntercepting last stored.
        return intercepting;
    }

    private class ReadGestureListener extends ReadGestureDetector.SimpleOnGestureListener {

        /**
         * Copy of the gesture's start event, made in onDown, or in onScroll when none is held. It
         * supplies the down point for scroll and fling callbacks and is cleared when a gesture
         * ends.
         */
        private MotionEvent mDownEvent = null;

        private void setDownEvent(@Nullable MotionEvent event) {
            // The previous copy is recycled before it is replaced, so callers must read its
            // coordinates before passing null here.
            if (mDownEvent != null) {
                mDownEvent.recycle();
            }
            mDownEvent = event;
        }

        @Override
        public boolean onUp(MotionEvent e) {
            PointF downPointF = TouchUtil.toPointF(e);
            ReadPageInfo downReadPageInfo = getReadPageInfo(downPointF);
            MotionPointF downMotionPointF = TouchUtil.toMotionPointF(downPointF, downReadPageInfo);
            // The stored start is cleared before dispatch, and onUp returns false whatever the
            // interceptors answer.
            setDownEvent(null);
            for (IGestureInterceptor interceptor : interceptors) {
                if (interceptor.onUp(downMotionPointF,downReadPageInfo)) {
                    break;
                }
            }
            return false;
        }

        @Override
        public boolean onScrollEnd(MotionEvent e) {
            // Without a stored start there is no down point, so the end is dropped before any
            // interceptor sees it.
            if (mDownEvent == null) {
                return false;
            }
            PointF downPointF = TouchUtil.toPointF(mDownEvent);
            PointF upPointF = TouchUtil.toPointF(e);
            ReadPageInfo upReadPageInfo = getReadPageInfo(upPointF);
            // Both points carry the page under the up position, not the page where the gesture
            // began.
            MotionPointF downMotionPointF = TouchUtil.toMotionPointF(downPointF, upReadPageInfo);
            MotionPointF upMotionPointF = TouchUtil.toMotionPointF(upPointF, upReadPageInfo);
            // The start is cleared only after its coordinates are read, because setDownEvent
            // recycles the stored event.
            setDownEvent(null);
            for (IGestureInterceptor interceptor : interceptors) {
                if (interceptor.onScrollEnd(downMotionPointF, upMotionPointF, upReadPageInfo)) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public boolean onFlingEnd(@Nullable MotionEvent downEvent, MotionEvent event2) {
            // The downEvent argument is unused; the copy stored by onDown serves as the start
            // point.
            if (mDownEvent == null) {
                return false;
            }
            PointF downPointF = TouchUtil.toPointF(mDownEvent);
            PointF upPointF = TouchUtil.toPointF(event2);
            ReadPageInfo upReadPageInfo = getReadPageInfo(upPointF);
            MotionPointF downMotionPointF = TouchUtil.toMotionPointF(downPointF, upReadPageInfo);
            MotionPointF upMotionPointF = TouchUtil.toMotionPointF(upPointF, upReadPageInfo);
            setDownEvent(null);
            for (IGestureInterceptor interceptor : interceptors) {
                if (interceptor.onFlingEnd(downMotionPointF, upMotionPointF, upReadPageInfo)) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            PointF pointF = TouchUtil.toPointF(e);
            ReadPageInfo info = getReadPageInfo(pointF);
            MotionPointF motionPointF = TouchUtil.toMotionPointF(pointF, info);
            for (IGestureInterceptor interceptor : interceptors) {
                if (interceptor.onDoubleTap(motionPointF, info)) {
                    break;
                }
            }
            return false;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            // Ending a double-tap sequence clears the stored start so that a later scroll or fling
            // cannot reuse it.
            if (e.getAction() == MotionEvent.ACTION_UP || e.getAction() == MotionEvent.ACTION_CANCEL) {
                setDownEvent(null);
            }
            return super.onDoubleTapEvent(e);
        }

        @Override
        public boolean onDown(MotionEvent e) {
            Logger.debug("ReadPageTouchManager", "onDown,e:" + e);
            // The fresh copy replaces, and recycles, any start left over from an unfinished
            // gesture.
            setDownEvent(MotionEvent.obtain(e));
            PointF downPointF = TouchUtil.toPointF(e);
            ReadPageInfo downReadPageInfo = getReadPageInfo(downPointF);
            MotionPointF downMotionPointF = TouchUtil.toMotionPointF(downPointF, downReadPageInfo);
            for (IGestureInterceptor interceptor : interceptors) {
                if (interceptor.onDown(downMotionPointF, downReadPageInfo)) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public boolean onFling(@Nullable MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Unlike the end callbacks, a missing start returns true here, and no interceptor sees
            // the fling.
            if (mDownEvent == null) {
                return true;
            }
            PointF downPoint = TouchUtil.toPointF(mDownEvent);
            PointF pointF = TouchUtil.toPointF(e2);
            ReadPageInfo info = getReadPageInfo(pointF);
            MotionPointF downMotionPointF = TouchUtil.toMotionPointF(downPoint, info);
            MotionPointF motionPointF = TouchUtil.toMotionPointF(pointF, info);
            setDownEvent(null);
            for (IGestureInterceptor interceptor : interceptors) {
                if (interceptor.onFling(downMotionPointF, motionPointF, velocityX, velocityY, info)) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            PointF pointF = TouchUtil.toPointF(e);
            ReadPageInfo info = getReadPageInfo(pointF);
            MotionPointF motionPointF = TouchUtil.toMotionPointF(pointF, info);
            for (IGestureInterceptor interceptor : interceptors) {
                if (interceptor.onLongPress(motionPointF, info)) {
                    break;
                }
            }
        }

        @Override
        public boolean onScroll(@Nullable MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // With no stored start, this scroll event becomes the baseline and is not dispatched;
            // later moves in the same drag measure from it.
            if (mDownEvent == null) {
                Logger.debug("ReadPageTouchManager", "onScroll,mDownEvent == null,e2:" + e2);
                setDownEvent(MotionEvent.obtain(e2));
                return false;
            }
            PointF downPoint = TouchUtil.toPointF(mDownEvent);
            PointF pointF = TouchUtil.toPointF(e2);
            ReadPageInfo info = getReadPageInfo(pointF);
            MotionPointF downMotionPointF = TouchUtil.toMotionPointF(downPoint, info);
            MotionPointF motionPointF = TouchUtil.toMotionPointF(pointF, info);
            Logger.debug("ReadPageTouchManager", "onScroll,downMotionPointF:" + downMotionPointF + ",motionPointF2:" + motionPointF);
            // The stored start is not cleared here, so every move in one drag reports the same
            // down point.
            for (IGestureInterceptor interceptor : interceptors) {
                if (interceptor.onScroll2(downMotionPointF, motionPointF, distanceX, distanceY, info)) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {
            PointF pointF = TouchUtil.toPointF(e);
            ReadPageInfo info = getReadPageInfo(pointF);
            MotionPointF motionPointF = TouchUtil.toMotionPointF(pointF, info);
            for (IGestureInterceptor interceptor : interceptors) {
                if (interceptor.onShowPress(motionPointF, info)) {
                    break;
                }
            }
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            PointF pointF = TouchUtil.toPointF(e);
            ReadPageInfo info = getReadPageInfo(pointF);
            MotionPointF motionPointF = TouchUtil.toMotionPointF(pointF, info);
            for (IGestureInterceptor interceptor : interceptors) {
                if (interceptor.onSingleTapConfirmed(motionPointF, info)) {
                    break;
                }
            }
            return false;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            PointF pointF = TouchUtil.toPointF(e);
            ReadPageInfo info = getReadPageInfo(pointF);
            MotionPointF motionPointF = TouchUtil.toMotionPointF(pointF, info);
            // This is the only callback that also receives the current page list, which is null
            // when no page getter is set.
            Vector<ReadPageInfo> currentPages = getCurrentPages();
            setDownEvent(null);
            for (IGestureInterceptor interceptor : interceptors) {
                if (interceptor.onSingleTapUp(motionPointF, info, currentPages)) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Returns null when no IPageGetter has been set, so interceptors must cope with a null page.
     */
    public ReadPageInfo getReadPageInfo(PointF pointF) {
        if (pageGetter != null) {
            return pageGetter.getPageAt(pointF);
        }
        return null;
    }

    public Vector<ReadPageInfo> getCurrentPages() {
        if (pageGetter != null) {
            return pageGetter.getCurrentPageList();
        }
        return null;
    }
}
