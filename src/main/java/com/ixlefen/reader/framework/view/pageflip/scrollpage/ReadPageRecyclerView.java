/*
 * Vertical RecyclerView for scroll reading that gives its parent ScrollFlipView the first look at
 * every touch event. Once the parent takes a gesture, the rest of that gesture goes to the parent
 * until the finger lifts or the gesture is cancelled. Otherwise the list scrolls by itself only
 * while canScroll is on, and canScroll starts off.
 */
package com.ixlefen.reader.framework.view.pageflip.scrollpage;

import android.content.Context;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

import com.ixlefen.reader.framework.utils.log.Logger;

/**
 * recyclerView属于滚屏翻页的滚动层,竖直方向的fling速度减半
 */
public class ReadPageRecyclerView extends RecyclerView {
    private int headerMaskHeight;
    private boolean canScroll;
    /**
     * True while the parent ScrollFlipView owns the current gesture. It is cleared on ACTION_UP or
     * ACTION_CANCEL.
     */
    private boolean intercepted;

    public ReadPageRecyclerView(Context context) {
        super(context);
        setVerticalScrollBarEnabled(true);
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        // The scaled value is truncated to int, so a velocityY of 1501 becomes 750. velocityX is
        // passed on unchanged.
        return super.fling(velocityX, (int) (velocityY * 0.5));
    }

    public int getHeaderMaskHeight() {
        return headerMaskHeight;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        boolean result = super.onInterceptTouchEvent(e);
        Logger.info("ReadPageRecyclerView","onInterceptTouchEvent(),result:"+result);
        return result;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        Logger.info("ReadPageRecyclerView","onTouchEvent(),"+e.getAction());
        boolean result = false;
        if (getParent() instanceof ScrollFlipView) {
            // Because of intercepted, the parent stays in charge after it has claimed a gesture,
            // even for later moves it returns false on.
            if (((ScrollFlipView) getParent()).onTouchEvent(e) || intercepted) {
                Logger.info("ReadPageRecyclerView","scrollFlipView handled!!!action:"+e.getAction()+",intercepted:"+intercepted);
                intercepted = e.getAction() != MotionEvent.ACTION_UP && e.getAction() != MotionEvent.ACTION_CANCEL;
                // The final up or cancel event is also given to RecyclerView's own handling, so it
                // sees the gesture end.
                if (e.getAction() == MotionEvent.ACTION_UP || e.getAction() == MotionEvent.ACTION_CANCEL) {
                    super.onTouchEvent(e);
                }
                return true;
            }
        }
        // With canScroll false, its default, the event is not consumed and false is returned.
        if (canScroll) {
            result = super.onTouchEvent(e);
        }
        Logger.info("ReadPageRecyclerView","scrollFlipView don't handle it. action:"+e.getAction()+",result:"+result);
        return result;
    }

    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

    /**
     * Only stored here; getHeaderMaskHeight reads it back.
     */
    public void setHeaderMaskHeight(int height) {
        headerMaskHeight = height;
    }

}
