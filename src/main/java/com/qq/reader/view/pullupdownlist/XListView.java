/*
 * A ListView that loads more rows when scrolled to its end, shown by a footer. init makes the list
 * its own scroll listener and keeps the caller's listener aside, forwarding both callbacks to it.
 * onScroll calls startLoadMore when loading is enabled, nothing is loading, no wait for scroll is
 * pending and the last row is visible. startLoadMore marks the list loading, sets the footer to
 * loading and calls the listener. The caller ends the load with stopLoadMore or one of the show
 * methods, which set the footer state and clear the loading flag.
 */
package com.qq.reader.view.pullupdownlist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;

import com.qq.reader.statistics.hook.view.HookListView;

/**
 * ListView that loads more when scrolled to its end: the footer shows loading and the listener's
 * onLoadMore runs once, until the caller ends the load with stopLoadMore, a no-more or a failed
 * state. A failed footer retries on click.
 */
public class XListView extends HookListView implements AbsListView.OnScrollListener {

    public interface IXListViewListener {
        void onLoadMore();
    }

    public interface LoadMoreListener extends IXListViewListener {
    }

    private XListViewFooter mFooterView;
    /**
     * True while mFooterView is in the list, so it is never added or removed twice.
     */
    private boolean mFooterAdded;
    private boolean mShowFooter = true;
    /**
     * Off by default: nothing loads until setPullLoadEnable(true).
     */
    private boolean mEnablePullLoad;
    private boolean mEnablePullRefresh;
    /**
     * True from startLoadMore until stopLoadMore, stopRefresh, setPullLoadEnable(true) or a show
     * method; while true onScroll starts no second load.
     */
    private boolean mPullLoading;
    /** Reaching the last row starts loading more; a page that starts it itself turns this off. */
    private boolean mIsAutoLoadMoreInLastItem = true;
    /** After stopLoadMore (a load ended, or a page with no next one) the last row loads more again only once the user scrolls. */
    private boolean mWaitForScroll;
    private IXListViewListener mListener;
    /**
     * The caller's scroll listener, called from this list's own scroll callbacks.
     */
    private OnScrollListener mScrollListener;
    /**
     * Added to the message of a layout crash; empty by default.
     */
    private String mCrashTag = "";

    public XListView(Context context) {
        super(context);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // Must go to super: this class's setOnScrollListener only stores the listener, so the list
        // would never get scroll callbacks.
        super.setOnScrollListener(this);
        mFooterView = new XListViewFooter(context);
        // A footer tap retries only in the failed state; other states ignore it.
        mFooterView.setOnClickListener(v -> {
            if (mFooterView.getState() == XListViewFooter.STATE_FAILED) {
                startLoadMore();
            }
        });
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The footer is added before the adapter is set, so ListView wraps the adapter with it; a
        // later setAdapter does not add it twice.
        if (!mFooterAdded && mShowFooter) {
            mFooterAdded = true;
            addFooterView(mFooterView);
        }
        super.setAdapter(adapter);
    }

    @Override
    protected void layoutChildren() {
        try {
            super.layoutChildren();
        } catch (IllegalStateException e) {
            // names the list in the crash report
            throw new IllegalStateException("XListView[" + mCrashTag + "]: " + e.getMessage(), e);
        }
    }

    public void setCrashTag(String tag) {
        mCrashTag = tag;
    }

    public void setXListFooter(XListViewFooter footer) {
        if (footer == null) {
            return;
        }
        // Swapped in place only when the old footer is in the list; otherwise the new one is added
        // by the next setAdapter or setShowFooter(true).
        if (mFooterAdded) {
            removeFooterView(mFooterView);
            addFooterView(footer);
        }
        footer.setOnClickListener(v -> {
            if (footer.getState() == XListViewFooter.STATE_FAILED) {
                startLoadMore();
            }
        });
        mFooterView = footer;
    }

    public XListViewFooter getXListFooter() {
        return mFooterView;
    }

    public void setShowFooter(boolean show) {
        mShowFooter = show;
        if (!show && mFooterAdded) {
            removeFooterView(mFooterView);
            mFooterAdded = false;
        } else if (show && !mFooterAdded && getAdapter() != null) {
            addFooterView(mFooterView);
            mFooterAdded = true;
        }
    }

    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        // Enabling also clears a stale loading flag and shows a normal footer; disabling only
        // empties the footer and leaves mPullLoading as it was.
        if (enable) {
            mPullLoading = false;
            mFooterView.setVisibility(View.VISIBLE);
            mFooterView.setState(XListViewFooter.STATE_NORMAL);
        } else {
            mFooterView.setState(XListViewFooter.STATE_EMPTY);
        }
    }

    /** This list has no pull-down header; refreshing is done by the page around it. */
    public void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListener = listener;
    }

    public void setmIsAutoLoadMoreInLastItem(boolean autoLoadMoreInLastItem) {
        mIsAutoLoadMoreInLastItem = autoLoadMoreInLastItem;
    }

    public void startLoadMore() {
        // No check here: onScroll and the failed-footer tap decide when this runs, and each call
        // reaches the listener.
        mPullLoading = true;
        mFooterView.setState(XListViewFooter.STATE_LOADING);
        if (mListener != null) {
            mListener.onLoadMore();
        }
    }

    public void stopLoadMore() {
        // Set even when no load was running, so a list still resting at its end does not reload on
        // the next onScroll.
        mWaitForScroll = true;
        if (mPullLoading) {
            mPullLoading = false;
            mFooterView.setState(XListViewFooter.STATE_NORMAL);
        }
    }

    public void stopRefresh() {
        // Only the loading flag is cleared; the footer keeps its state.
        mPullLoading = false;
    }

    private void showFooterState(int state) {
        // Clears both blockers, so a normal or ready footer can load again on the next scroll
        // callback.
        mPullLoading = false;
        mWaitForScroll = false;
        mFooterView.setVisibility(View.VISIBLE);
        mFooterView.setState(state);
    }

    public void showLoadAll() {
        showFooterState(XListViewFooter.STATE_NO_MORE);
    }

    public void showLoadAllFinished() {
        showLoadAll();
    }

    public void showFooterNoMore() {
        showLoadAll();
    }

    public void showNoMore() {
        showLoadAll();
    }

    public void showFooterFailed() {
        showFooterState(XListViewFooter.STATE_FAILED);
    }

    public void showLoadFailed() {
        showFooterFailed();
    }

    public void showLoadMoreFailed() {
        showFooterFailed();
    }

    /** The page has a next one (its isNewerVersion): the footer loads it when shown. */
    public void showFooterNewerVersion() {
        showFooterState(XListViewFooter.STATE_NORMAL);
    }

    public void showFooterSuccess() {
        showFooterState(XListViewFooter.STATE_NORMAL);
    }

    public void hideFooter() {
        showFooterState(XListViewFooter.STATE_EMPTY);
    }

    public void resetFooter() {
        showFooterState(XListViewFooter.STATE_NORMAL);
    }

    public void resetLoadMore() {
        resetFooter();
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        // Stored, not registered: the list stays its own scroll listener and forwards to this one.
        mScrollListener = l;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState != SCROLL_STATE_IDLE) {
            // Any drag or fling ends the wait set by stopLoadMore.
            mWaitForScroll = false;
        }
        if (mScrollListener != null) {
            mScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Example: no header and one footer give 10 rows plus the footer, 11 in all; with first
        // visible 5 and 6 visible, 5 + 6 >= 11 starts a load. A list holding only its footer (11
        // becomes 1) never loads. Loading, no-more, failed and empty footers block it.
        if (mIsAutoLoadMoreInLastItem && mEnablePullLoad && !mPullLoading && !mWaitForScroll && totalItemCount > getHeaderViewsCount() + getFooterViewsCount()
                && firstVisibleItem + visibleItemCount >= totalItemCount
                && (mFooterView.getState() == XListViewFooter.STATE_NORMAL
                || mFooterView.getState() == XListViewFooter.STATE_READY)) {
            startLoadMore();
        }
        if (mScrollListener != null) {
            mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }
}
