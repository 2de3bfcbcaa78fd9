package com.qq.reader.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

import com.qq.reader.widget.FixedSpeedScroller;
import com.tencent.util.WeakReferenceHandler;

import java.lang.reflect.Field;

/**
 * The vertical text-ad carousel of the comment square and fan club cards: once started, it turns to the next
 * page every interval (setIntervalTime, ms) at an even scroll speed, until it is detached.
 */
public class AdvLoopVerticalViewPager extends VerticalViewPager implements Handler.Callback {
    private static final int MSG_NEXT_PAGE = 1;

    private final WeakReferenceHandler loopHandler = new WeakReferenceHandler(this);
    private int intervalTime = 3000;

    public AdvLoopVerticalViewPager(Context context) {
        super(context);
        initView(context);
    }

    public AdvLoopVerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /** Gives the pager a scroller that turns every page in the same time. */
    protected void initView(Context context) {
        try {
            Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
            scrollerField.setAccessible(true);
            scrollerField.set(this, new FixedSpeedScroller(context, null));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setIntervalTime(int intervalTime) {
        this.intervalTime = intervalTime;
    }

    public void startLoop() {
        loopHandler.removeMessages(MSG_NEXT_PAGE);
        loopHandler.sendEmptyMessageDelayed(MSG_NEXT_PAGE, intervalTime);
    }

    public void restartLoop() {
        startLoop();
    }

    public void stopLoop() {
        loopHandler.removeMessages(MSG_NEXT_PAGE);
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == MSG_NEXT_PAGE) {
            // With zero or one page there is nothing to turn to.
            if (getAdapter() != null && getAdapter().getCount() > 1) {
                setCurrentItem(getCurrentItem() + 1, true);
            }
            loopHandler.sendEmptyMessageDelayed(MSG_NEXT_PAGE, intervalTime);
        }
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopLoop();
    }
}
