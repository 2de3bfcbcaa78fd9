/*
 * Pauses and resumes a RequestManager's image requests as a RecyclerView or AbsListView changes
 * scroll state. Both onScrollStateChanged overloads apply the same mapping: idle always resumes,
 * fling pauses only when pauseOnFling is set, and touch scroll pauses only when pauseOnTouchScroll
 * is set. A null manager turns each step into a no-op. Only the AbsListView callbacks pass events
 * on to an optional wrapped listener.
 */
package com.qq.reader.common.imageloader.core.listener;

import android.widget.AbsListView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.qq.reader.common.imageloader.RequestManager;

public class PauseOnScrollListener extends RecyclerView.OnScrollListener implements AbsListView.OnScrollListener {
    private RequestManager requestManager;
    private final boolean pauseOnTouchScroll;
    private final boolean pauseOnFling;
    /**
     * Optional listener that receives every AbsListView event after this class handles it;
     * RecyclerView events never reach it.
     */
    private final AbsListView.OnScrollListener scrollListener;

    /**
     * The pauseOnScroll argument becomes pauseOnTouchScroll, and no wrapped listener is set.
     */
    public PauseOnScrollListener(RequestManager requestManager, boolean pauseOnScroll, boolean pauseOnFling) {
        this(requestManager, pauseOnScroll, pauseOnFling, null);
    }

    public PauseOnScrollListener(RequestManager requestManager, boolean pauseOnTouchScroll, boolean pauseOnFling, AbsListView.OnScrollListener onScrollListener) {
        this.requestManager = requestManager;
        this.pauseOnTouchScroll = pauseOnTouchScroll;
        this.pauseOnFling = pauseOnFling;
        scrollListener = onScrollListener;
    }

    @Override
    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
        // RecyclerView's IDLE, DRAGGING and SETTLING are 0, 1 and 2, which match AbsListView's
        // IDLE, TOUCH_SCROLL and FLING. Dragging is therefore handled as touch scroll and settling
        // as fling.
        switch (newState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                if (requestManager != null) {
                    // Resuming on idle ignores both flags, so requests paused by either mode
                    // resume once the list stops.
                    requestManager.resumeRequests();
                }
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                if (pauseOnFling && requestManager != null) {
                    requestManager.pauseRequests();
                }
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                if (pauseOnTouchScroll && requestManager != null) {
                    requestManager.pauseRequests();
                }
                break;
        }
    }


    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        // Only state changes drive pausing, so per-pixel scroll offsets are left to the base
        // class.
        super.onScrolled(recyclerView, dx, dy);
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                if (requestManager != null) {
                    requestManager.resumeRequests();
                }
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                if (pauseOnFling && requestManager != null) {
                    requestManager.pauseRequests();
                }
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                if (pauseOnTouchScroll && requestManager != null) {
                    requestManager.pauseRequests();
                }
                break;
        }
        // The wrapped listener is called after the pause or resume, so it already sees the updated
        // request state.
        if(scrollListener!=null){
            scrollListener.onScrollStateChanged(absListView,scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if(scrollListener!=null){
            scrollListener.onScroll(absListView,firstVisibleItem,visibleItemCount,totalItemCount);
        }
    }
}
