/*
 * Pager meant to sit inside another ViewPager that is set with setViewPager. During a gesture it
 * stops that outer pager from intercepting touches, and gives the gesture back once a swipe of
 * more than 5 pixels pushes past the first or last page. Its height is taken from the cached view
 * for the page chosen with setCurrent, measured at its full natural height. The static viewCache
 * is shared by every instance: each constructor empties it, and it is pruned when the hosting
 * activity finishes. setNoScroll turns off this pager's own touch handling.
 */
package com.qq.reader.module.bookstore.qweb;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.qq.reader.view.videoplayer.utils.VideoUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

public class InnerNestedViewPager extends WebAdViewPager {
    private ViewPager viewPager;
    private float interceptStartX;
    private float touchStartX;
    private boolean slideAllowed = true;
    private boolean interceptAllowed = true;
    private boolean noScroll = false;
    private int currentPage;
    /**
     * Static, so all instances share one map of page index to page view; LinkedHashMap keeps
     * insertion order.
     */
    public static HashMap<Integer, View> viewCache = new LinkedHashMap<>();

    public InnerNestedViewPager(Context context) {
        super(context);
        viewCache.clear();
    }

    public InnerNestedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewCache.clear();
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Starts as true so that if the superclass throws IllegalArgumentException, the event is
        // still reported as consumed.
        boolean result = true;
        try {
            if (viewPager != null) {
                float x = ev.getX();
                switch (ev.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // On each new touch, the outer pager is blocked from stealing the gesture,
                        // and the edge check is re-armed.
                        viewPager.requestDisallowInterceptTouchEvent(true);
                        slideAllowed = true;
                        touchStartX = x;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // At the first or last page, hand the swipe back to the outer pager
                        if (slideAllowed) {
                            // For example, dragging 6px right while on page 0 hands the gesture to
                            // the outer pager. slideAllowed then goes false, so this happens at
                            // most once per gesture.
                            if (x - touchStartX > 5 && getCurrentItem() == 0) {
                                slideAllowed = false;
                                viewPager.requestDisallowInterceptTouchEvent(false);
                            }
                            if (x - touchStartX < -5 && getCurrentItem() == getAdapter().getCount() - 1) {
                                slideAllowed = false;
                                viewPager.requestDisallowInterceptTouchEvent(false);
                            }
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // Releasing on UP or CANCEL keeps the outer pager from staying blocked
                        // after the gesture ends.
                        viewPager.requestDisallowInterceptTouchEvent(false);
                        break;
                }
            }
            // The superclass dispatch runs for every event, including when no outer pager is set.
            result = super.dispatchTouchEvent(ev);
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        }

        return result;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With noScroll set, this pager never intercepts, so touches go to its children.
        if (noScroll) {
            return false;
        }
        // The return value comes only from the superclass; the edge checks below change only what
        // the outer pager may do.
        boolean result = super.onInterceptTouchEvent(ev);
        try {
            if (viewPager != null) {
                float x = ev.getX();
                switch (ev.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        interceptAllowed = true;
                        interceptStartX = x;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (interceptAllowed) {
                            if (x - interceptStartX > 5 && getCurrentItem() == 0) {
                                interceptAllowed = false;
                                viewPager.requestDisallowInterceptTouchEvent(false);
                            }
                            if (x - interceptStartX < -5 && getCurrentItem() == getAdapter().getCount() - 1) {
                                interceptAllowed = false;
                                viewPager.requestDisallowInterceptTouchEvent(false);
                            }
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        break;
                }
            }
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        }
        return result;
    }

    // 重写onMeasure
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // If no view is cached for currentPage, the normal ViewPager measurement is used
        // unchanged.
        View child = viewCache.get(currentPage);
        if (child != null) {
            // An UNSPECIFIED height lets the page report its full content height, which then
            // becomes this pager's exact height. A page whose content is 800px tall makes the
            // pager 800px tall.
            child.measure(widthMeasureSpec,
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int h = child.getMeasuredHeight();
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(h,
                    MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }


    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (noScroll) {
            return false;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Does not change the page shown; it only picks which cached view sets the measured height.
     */
    public void setCurrent(int current) {
        this.currentPage = current;
    }

    /*禁止左右滚动*/
    public void setNoScroll(boolean noScroll) {
        this.noScroll = noScroll;
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Activity activity = VideoUtil.getActivity(getContext());
        if (activity != null && activity.isFinishing()) {
            // Runs only while the activity is finishing. Removing through the iterator drops null
            // entries and views from that activity without a ConcurrentModificationException.
            Iterator<View> it = viewCache.values().iterator();
            while (it.hasNext()) {
                View v = it.next();
                if (v == null || VideoUtil.getActivity(v.getContext()) == activity) {
                    it.remove();
                }
            }
        }
    }
}
