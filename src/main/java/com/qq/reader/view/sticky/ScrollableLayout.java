/*
 * Turns a vertical stack of children into one scroll. The layout's own scrollY runs from 0 to
 * maxScrollY and moves the whole stack. The last child is sized to the height left under the stuck
 * children, so it fills the screen once the header is gone. onMeasure sets the sizes and, in auto
 * mode, maxScrollY; onLayout stacks the children; scrollTo clamps every scroll into range. Touch
 * goes through onInterceptTouchEvent, which decides when the layout takes a drag, then
 * onTouchEvent, which scrolls with the finger and starts a fling; computeScroll runs the fling and
 * passes its remainder to the OnFlingOverListener.
 */
package com.qq.reader.view.sticky;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.OverScroller;

import java.util.ArrayList;
import java.util.List;

/**
 * Sticky header layout: the children stand one under another; the layout itself scrolls up to
 * maxScrollY (by default the first child's height, the header), so the next children (a tab strip)
 * stick at the top, and the last child (the content) fills what is left and scrolls on its own.
 * Scrolling back down starts only when the content can't scroll up any more
 * ({@link CanScrollVerticallyDelegate}).
 */
public class ScrollableLayout extends FrameLayout {
    /**
     * Runs flings over an unbounded range; computeScroll does the clamping and the handing over.
     */
    private final OverScroller scroller;
    private final int touchSlop;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;
    private final List<OnScrollChangedListener> scrollListeners = new ArrayList<>();
    private CanScrollVerticallyDelegate canScrollVerticallyDelegate;
    private OnFlingOverListener onFlingOverListener;
    /**
     * While true, onMeasure overwrites maxScrollY with the header's height; setMaxScrollY turns it
     * off.
     */
    private boolean autoMaxScroll = true;
    private int maxScrollY;
    private VelocityTracker velocityTracker;
    private float downY;
    private float lastY;
    private boolean dragging;

    public ScrollableLayout(Context context) {
        this(context, null);
    }

    public ScrollableLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScrollableLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        scroller = new OverScroller(context);
        ViewConfiguration vc = ViewConfiguration.get(context);
        touchSlop = vc.getScaledTouchSlop();
        minFlingVelocity = vc.getScaledMinimumFlingVelocity();
        maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
        setVerticalScrollBarEnabled(false);
    }

    public void setCanScrollVerticallyDelegate(CanScrollVerticallyDelegate delegate) {
        canScrollVerticallyDelegate = delegate;
    }

    public void addOnScrollChangedListener(OnScrollChangedListener listener) {
        // Null and an already added listener are ignored, so each listener is called once per
        // change.
        if (listener != null && !scrollListeners.contains(listener)) {
            scrollListeners.add(listener);
        }
    }

    public void setOnFlingOverListener(OnFlingOverListener listener) {
        onFlingOverListener = listener;
    }

    /** A fixed scroll range; turns the automatic one (the header's height) off. */
    public void setMaxScrollY(int maxY) {
        autoMaxScroll = false;
        // Negative values become 0, and with 0 the layout can't scroll at all.
        maxScrollY = Math.max(0, maxY);
        // Pulls the current scroll back if the new range is smaller; e.g. scrollY 400 with a new
        // max of 300 ends at 300.
        if (getScrollY() > maxScrollY) {
            scrollTo(0, maxScrollY);
        }
    }

    public void setAutoMaxScroll(boolean auto) {
        autoMaxScroll = auto;
        // Only switching on needs a new measure pass to recompute the range; switching off keeps
        // the last value.
        if (auto) {
            requestLayout();
        }
    }

    public int getMaxScrollY() {
        return maxScrollY;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int count = getChildCount();
        if (count == 0) {
            return;
        }
        int height = getMeasuredHeight();
        int stuck = 0;
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // Only the last of two or more children is the content; a single child is measured
            // like a header.
            if (i == count - 1 && count > 1) {
                // The content gets what stays on screen once the header has scrolled away.
                int h = Math.max(0, height - stuck);
                // E.g. a 1000 px layout with a 120 px tab strip gives the content exactly 880 px;
                // if the stuck children are taller than the layout, the content gets 0.
                measureChild(child, widthMeasureSpec, MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
            } else {
                // Header and stuck children take their natural height. Children after the header
                // add to stuck; the header doesn't, since it scrolls away.
                measureChild(child, widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                if (i > 0) {
                    stuck += child.getMeasuredHeight();
                }
            }
        }
        if (autoMaxScroll) {
            View header = getChildAt(0);
            // With one child, or a header that is GONE, there is nothing to scroll past, so the
            // range is 0.
            maxScrollY = count > 1 && header.getVisibility() != GONE ? header.getMeasuredHeight() : 0;
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int y = getPaddingTop();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int l = getPaddingLeft();
            child.layout(l, y, l + child.getMeasuredWidth(), y + child.getMeasuredHeight());
            y += child.getMeasuredHeight();
        }
        // The measure pass just before may have shrunk maxScrollY, so the scroll is clamped again
        // here.
        if (getScrollY() > maxScrollY) {
            scrollTo(0, maxScrollY);
        }
    }

    @Override
    public void scrollTo(int x, int y) {
        // Every scroll, including scrollBy from a drag and each fling step, is forced onto x 0 and
        // into 0..maxScrollY.
        super.scrollTo(0, Math.max(0, Math.min(y, maxScrollY)));
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Iterates over a copy, so a listener can add another listener from inside the callback
        // without a ConcurrentModificationException.
        for (OnScrollChangedListener listener : new ArrayList<>(scrollListeners)) {
            listener.onScrollChanged(t, oldt, maxScrollY);
        }
    }

    private boolean contentCanScrollUp() {
        // Without a delegate the content counts as being at its top, so a downward drag is taken
        // whenever the layout is scrolled.
        return canScrollVerticallyDelegate != null && canScrollVerticallyDelegate.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = ev.getY();
                dragging = false;
                // A touch stops a running fling at once, so the finger catches the header where it
                // is.
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                obtainTracker().clear();
                velocityTracker.addMovement(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                obtainTracker().addMovement(ev);
                // dy is measured from the down point, so the slop is a total distance, not a
                // per-event one.
                if (Math.abs(dy) > touchSlop) {
                    int scrollY = getScrollY();
                    boolean up = dy < 0;
                    // Up: the layout takes the drag until the header is gone. Down: once the
                    // content is back at its top.
                    if ((up && scrollY < maxScrollY) || (!up && scrollY > 0 && !contentCanScrollUp())) {
                        dragging = true;
                        // Restarting from here keeps the slop distance already moved from becoming
                        // a jump in the first scroll step.
                        lastY = ev.getY();
                        if (getParent() != null) {
                            // Keeps an enclosing scrolling parent from taking the rest of this
                            // gesture.
                            getParent().requestDisallowInterceptTouchEvent(true);
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
            default:
                break;
        }
        // Once this returns true, the child gets a cancel and the rest of the gesture comes to
        // onTouchEvent.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        obtainTracker().addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getY();
                // Claims the gesture when no child took the down event, so that the moves come
                // here.
                return true;
            case MotionEvent.ACTION_MOVE:
                // A finger moving up lowers y, so delta is positive and the layout scrolls towards
                // maxScrollY; e.g. lastY 500 and y 470 scroll by 30.
                int delta = (int) (lastY - ev.getY());
                lastY = ev.getY();
                scrollBy(0, delta);
                return true;
            case MotionEvent.ACTION_UP:
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                int velocity = (int) velocityTracker.getYVelocity();
                if (Math.abs(velocity) > minFlingVelocity) {
                    // The velocity is negated because a finger moving up, which has negative
                    // velocity, should raise scrollY.
                    scroller.fling(0, getScrollY(), 0, -velocity, 0, 0, Integer.MIN_VALUE, Integer.MAX_VALUE);
                    postInvalidateOnAnimation();
                }
                dragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                return true;
            default:
                return true;
        }
    }

    private VelocityTracker obtainTracker() {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        return velocityTracker;
    }

    @Override
    public void computeScroll() {
        // Returns false once the fling has ended or was aborted, which ends the chain of redraws.
        if (scroller.computeScrollOffset()) {
            int y = scroller.getCurrY();
            // E.g. with maxScrollY 300 and a fling ending at 1000, reaching 300 stops the layout.
            // The listener then gets the 700 px and the time still left, so it can scroll the
            // content on.
            if (y >= maxScrollY && scroller.getFinalY() > maxScrollY) {
                // The header is gone: the rest of the fling goes to the content.
                scrollTo(0, maxScrollY);
                int left = scroller.getFinalY() - maxScrollY;
                // Clamped at 0 for a fling already past its planned time.
                long duration = Math.max(0, scroller.getDuration() - scroller.timePassed());
                scroller.abortAnimation();
                if (onFlingOverListener != null) {
                    onFlingOverListener.onFlingOver(left, duration);
                }
                return;
            }
            // A downward fling past the top just stops at 0; nothing is passed on.
            if (y <= 0 && scroller.getFinalY() < 0) {
                scrollTo(0, 0);
                scroller.abortAnimation();
                return;
            }
            scrollTo(0, y);
            // Asks for the next frame, which calls computeScroll again.
            postInvalidateOnAnimation();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The tracker is recycled here; obtainTracker makes a new one on the next touch.
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }
}
