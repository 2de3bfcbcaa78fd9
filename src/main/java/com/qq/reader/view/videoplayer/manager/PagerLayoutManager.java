/*
 * Lays out pages with a LinearLayoutManager that snaps one page at a time through
 * ScrollPageHelper, and reports page events to an OnPagerListener. Each scroll call records its
 * last delta in scrollDelta. The attach listener registered in onAttachedToWindow reads that value
 * to tell which way a detached page left. On scroll-state changes, the position of the snapped
 * view drives the selection, first-page and near-end callbacks. The listener must be set before
 * the user scrolls.
 */
package com.qq.reader.view.videoplayer.manager;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qq.reader.component.logger.Logger;
import com.qq.reader.view.videoplayer.listener.OnPagerListener;
import com.qq.reader.view.videoplayer.view.ScrollPageHelper;

public class PagerLayoutManager extends LinearLayoutManager {
    /**
     * Chosen by orientation in init; it finds the snapped page and, once attached, snaps flings.
     */
    private ScrollPageHelper snapHelper;
    private RecyclerView.OnChildAttachStateChangeListener childAttachListener;
    /**
     * Package-private so PagerChildAttachListener can call it.
     */
    OnPagerListener pagerListener;
    private RecyclerView recyclerView;
    private int layoutOrientation;
    /**
     * Total page count, used only for the near-end check in the idle state.
     */
    private int pageCount;
    /**
     * Gates canScrollVertically; the constructor sets it to true.
     */
    private boolean scrollEnabled;

    int scrollDelta;//滑动偏移。>0说明是向上划。<0 向下


    /**
     * A pager over pageCount pages in the given orientation; the child attach listener reports
     * pages attached and detached to the pager listener.
     */
    public PagerLayoutManager(Context context, int orientation, int pageCount) {
        super(context, orientation, false);
        this.layoutOrientation = orientation;
        this.pageCount = pageCount;
        this.scrollEnabled = true;
        // The attach listener holds a back reference so it can read scrollDelta and pagerListener.
        PagerChildAttachListener attachListener = new PagerChildAttachListener();
        attachListener.layoutManager = this;
        this.childAttachListener = attachListener;
        init();
    }

    public void setOnPagerListener(OnPagerListener pagerListener) {
        this.pagerListener = pagerListener;
    }



    /**
     * Vertical pagers snap to the top and horizontal ones to the start; any other orientation
     * falls back to the vertical settings.
     */
    private void init() {
        switch (this.layoutOrientation) {
            case PagerLayoutManager.VERTICAL:
                this.snapHelper = new ScrollPageHelper(Gravity.TOP, true);
                break;
            case PagerLayoutManager.HORIZONTAL:
                this.snapHelper = new ScrollPageHelper(Gravity.START, false);
                break;
            default:
                this.snapHelper = new ScrollPageHelper(Gravity.TOP, true);
                break;
        }
    }

    @Override
    public boolean canScrollVertically() {
        return this.scrollEnabled && super.canScrollVertically();
    }

    @Override
    public void onAttachedToWindow(RecyclerView recyclerView) {
        if (recyclerView == null) throw new IllegalArgumentException("The attach RecycleView must not null!!");
        super.onAttachedToWindow(recyclerView);
        this.recyclerView = recyclerView;
        // Rebuilds the snap helper if it is absent, before attaching it.
        if (this.snapHelper == null) init();

        try {
            // RecyclerView allows one OnFlingListener, and attachToRecyclerView throws
            // IllegalStateException when another is already set. The helper therefore attaches
            // only when none exists, and the catch logs any conflict that remains.
            if(this.recyclerView.getOnFlingListener()==null)
                this.snapHelper.attachToRecyclerView(this.recyclerView);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

        // Added on every attach and removed in onDetachedFromWindow, so attach and detach must
        // stay paired to avoid duplicate callbacks.
        this.recyclerView.addOnChildAttachStateChangeListener(this.childAttachListener);
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(view, recycler);
        if (this.recyclerView != null) {
            this.recyclerView.removeOnChildAttachStateChangeListener(this.childAttachListener);
        }
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        super.onLayoutChildren(recycler, state);
    }

    @Override
    public void onScrollStateChanged(int state) {
        // The snapped view decides the page; findSnapView may return null when no child is laid
        // out.
        switch (state) {
            case RecyclerView.SCROLL_STATE_DRAGGING:
                View scrollView = this.snapHelper.findSnapView(this);
                if (scrollView != null) {
                    int position = this.getPosition(scrollView);
                    // Dragging reports the page the drag starts from.
                    this.pagerListener.onPageSelected(scrollView, position);
                }
                break;
            case RecyclerView.SCROLL_STATE_SETTLING:
                View settleView = this.snapHelper.findSnapView(this);
                if (settleView != null) {
                    this.getPosition(settleView);
                }
                break;
            case RecyclerView.SCROLL_STATE_IDLE:
                View idle = this.snapHelper.findSnapView(this);
                // Position falls back to 0 when no view is snapped, which also fires
                // onFirstPageReached below.
                int position = 0;
                if (idle != null) {
                    position = this.getPosition(idle);
                }
                int mChildCount = this.getChildCount();
                if(pagerListener!=null&&mChildCount==1){
                    // With one child, isBottom compares position with 0, so it is true only at
                    // adapter position 0.
                    pagerListener.onSinglePageSelected(idle,position,position == mChildCount - 1);
                } else if(pagerListener!=null&&mChildCount==2){
                    pagerListener.onTwoPagesSelected(idle,position);
                }
                // Near-end fires exactly four pages before the end: with pageCount 10, settling on
                // position 6 calls onLastPageReached, while positions 7 to 9 do not.
                if (position == 0) {
                    this.pagerListener.onFirstPageReached();//达到第一页
                } else if (position == (this.pageCount - 4)) {//接近终点
                    this.pagerListener.onLastPageReached();
                }
                break;
        }
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Nothing to scroll with no children or a zero distance, and returning 0 here leaves
        // scrollDelta at its previous sign.
        if (this.getChildCount() == 0 || dx == 0)
            return 0;
        // Records the direction before scrolling, so detach callbacks raised during this scroll
        // see it.
        scrollDelta = dx;
        return super.scrollHorizontallyBy(dx, recycler, state);
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (getChildCount() == 0 || dy == 0)
            return 0;
        Logger.d("updateRecycleTest","dy="+dy);
        // Positive dy moves toward later items, and the attach listener maps dy >= 0 to
        // scrollToTop true.
        scrollDelta=dy;
        return super.scrollVerticallyBy(dy, recycler, state);
    }

}
