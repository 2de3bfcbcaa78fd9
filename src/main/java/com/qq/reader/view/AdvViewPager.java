/*
 * Turns the banner's pages on a timer: startAutoScroll posts scrollTask, which moves one page on
 * and reposts itself while autoScrolling is true; stopAutoScroll or detaching removes the pending
 * task.
 */
package com.qq.reader.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * The pager of an ad banner: once started, it turns to the next page every few seconds, after
 * the last page back to the first.
 */
public class AdvViewPager extends ViewPager {

    private static final long AUTO_SCROLL_INTERVAL = 5000L;

    private boolean autoScrolling;

    private final Runnable scrollTask = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = getAdapter();
            // Ends the chain without reposting once scrolling was stopped, when there is no
            // adapter, or with fewer than two pages.
            if (!autoScrolling || adapter == null || adapter.getCount() <= 1) {
                return;
            }
            // Wraps after the last page, e.g. with 3 pages item 2 goes to (2 + 1) % 3 = 0.
            setCurrentItem((getCurrentItem() + 1) % adapter.getCount(), true);
            postDelayed(this, AUTO_SCROLL_INTERVAL);
        }
    };

    public AdvViewPager(Context context) {
        super(context);
    }

    public AdvViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startAutoScroll() {
        // Removing first keeps repeated starts from queuing a second chain that would turn pages
        // twice as often.
        removeCallbacks(scrollTask);
        autoScrolling = true;
        postDelayed(scrollTask, AUTO_SCROLL_INTERVAL);
    }

    public void stopAutoScroll() {
        autoScrolling = false;
        removeCallbacks(scrollTask);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(scrollTask);
        super.onDetachedFromWindow();
    }
}
