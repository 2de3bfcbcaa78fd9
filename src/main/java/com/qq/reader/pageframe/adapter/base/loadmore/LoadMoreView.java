/*
 * Drives the footer shown while a list loads further pages: a subclass supplies one layout and the
 * ids of its loading, failure and end views, and updateView shows the view matching the current
 * status on a bound holder. Callers set the status with setStatus before updateView runs, and
 * canLoadMore reports whether further loading is allowed.
 */
package com.qq.reader.pageframe.adapter.base.loadmore;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;

import com.qq.reader.pageframe.adapter.base.BaseViewHolder;

public abstract class LoadMoreView {
    // 状态：1 默认，2 加载中，3 加载失败，4 加载结束
    private int status = 1;
    /**
     * Read only through canLoadMore, and only when a load-end view id exists; false until
     * setAllowLoadMore is called.
     */
    private boolean allowLoadMore = false;
    // 加载结束时是否隐藏结束提示
    private boolean loadEndGone = false;

    public abstract @LayoutRes int getLayoutResId();

    protected abstract @IdRes int getLoadEndViewId();

    protected abstract @IdRes int getFailViewId();

    protected abstract @IdRes int getLoadingViewId();

    /**
     * Each branch sets all three views, so a state left over from a recycled holder is cleared; in
     * status 4 with loadEndGone true, all three end up hidden.
     */
    public void updateView(BaseViewHolder holder) {
        switch (status) {
            case 1:
                toggleLoadingView(holder, false);
                toggleFailView(holder, false);
                toggleLoadEndView(holder, false);
                break;
            case 2:
                toggleLoadingView(holder, true);
                toggleFailView(holder, false);
                toggleLoadEndView(holder, false);
                break;
            case 3:
                toggleLoadingView(holder, false);
                toggleFailView(holder, true);
                toggleLoadEndView(holder, false);
                break;
            case 4:
                toggleLoadingView(holder, false);
                toggleFailView(holder, false);
                toggleLoadEndView(holder, !loadEndGone);
                break;
        }
    }

    /**
     * A load-end id of 0 means the layout has no end view, so the call is skipped rather than
     * passed to the holder.
     */
    private void toggleLoadEndView(BaseViewHolder holder, boolean visible) {
        int loadEndViewId = getLoadEndViewId();
        if (loadEndViewId != 0) {
            holder.setVisible(loadEndViewId, visible);
        }
    }

    private void toggleFailView(BaseViewHolder holder, boolean visible) {
        holder.setVisible(getFailViewId(), visible);
    }

    private void toggleLoadingView(BaseViewHolder holder, boolean visible) {
        holder.setVisible(getLoadingViewId(), visible);
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setLoadEndGone(boolean loadEndGone) {
        this.loadEndGone = loadEndGone;
    }

    /**
     * With no end view (id 0) loading is always allowed; otherwise the flag set by
     * setAllowLoadMore decides.
     */
    public final boolean canLoadMore() {
        if (getLoadEndViewId() == 0) {
            return true;
        }
        return allowLoadMore;
    }

    public final void setAllowLoadMore(boolean allowLoadMore){
        this.allowLoadMore = allowLoadMore;
    }
}
