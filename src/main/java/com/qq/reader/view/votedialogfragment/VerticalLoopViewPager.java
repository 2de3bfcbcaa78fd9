/*
 * Vertical pager that auto-advances and loops. LoopScrollTask posts messages to the handler, whose
 * callback is this view, and handleMessage smoothly scrolls to the page index held in currentPage.
 * Each page selection stores the selected position plus one as the next target. When a scroll
 * rests beyond the second-to-last page, the pager jumps back to page 0 without animation. At
 * construction the parent's scroller is swapped by reflection for a FixedSpeedScroller.
 */
package com.qq.reader.view.votedialogfragment;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

import com.qq.reader.view.VerticalViewPager;
import com.qq.reader.widget.FixedSpeedScroller;
import com.tencent.util.WeakReferenceHandler;

import java.lang.reflect.Field;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

public class VerticalLoopViewPager extends VerticalViewPager implements Handler.Callback {
    /**
     * Starts at 1 so the first tick scrolls from page 0 to page 1.
     */
    private AtomicInteger currentPage = new AtomicInteger(1);

    WeakReferenceHandler handler=new WeakReferenceHandler(this);

    private TimerTask timerTask;

    public VerticalLoopViewPager(Context context) {
        super(context);
        initScroller(context);
        setupPageListener();
    }

    public VerticalLoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScroller(context);
        setupPageListener();
    }

    // Replaces the parent's scroller (private field "o") via reflection
    private void initScroller(Context context) {
        try {
            Field scrollerField = VerticalViewPager.class.getDeclaredField("o");
            scrollerField.setAccessible(true);
            scrollerField.set(this, new FixedSpeedScroller(context, null));
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

    }

    private void setupPageListener() {
        this.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                // For example, with 5 pages the pager resets once position 4 is reached with no
                // pixel offset left.
                if (getAdapter() != null && position > getAdapter().getCount() - 2 && positionOffsetPixels == 0) {
                    VerticalLoopViewPager.this.setCurrentItem(0, false);// setCurrentItem with argument smoothScroll = false.
                }
            }

            @Override
            public void onPageSelected(int position) {
                // Selecting page 2 sets the next target to 3.
                currentPage.getAndSet(position);
                currentPage.incrementAndGet();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    public void cancelTimer() {
        if (null != timerTask) {
            timerTask.cancel();
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // With no adapter, or with fewer than two pages, ticks do nothing.
        if (getAdapter() != null && getAdapter().getCount() > 1) {
            setCurrentItem(currentPage.get(), true);
        }
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops further ticks once the view leaves the window.
        cancelTimer();
    }
}
