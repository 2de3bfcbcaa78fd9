/*
 * Holds the layout and view ids that a list page frame inflates and looks up, filled through the
 * nested Builder. A zero id means not set: the back-button, titler, title-line and title getters
 * then fall back to the frame's own default ids, while the other id getters return zero as is. The
 * load-more footer falls back to a SimpleLoadMoreView when none was given.
 */
package com.qq.reader.pageframe.define;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;

import com.qq.reader.pageframe.R;
import com.qq.reader.pageframe.adapter.base.loadmore.LoadMoreView;
import com.qq.reader.pageframe.adapter.base.loadmore.SimpleLoadMoreView;

public class PageFrameViewParams {
    /**
     * 主要界面布局
     */
    private int layoutId;

    /**
     * 列表 Id
     */
    private int recyclerViewId;

    /**
     * 下拉刷新ID
     */
    private int swipeRefreshId;

    /**
     * 错误显示界面Id
     */
    private int errorViewId;

    /**
     * 空数据显示界面Id
     */
    private int emptyViewId;

    /**
     * 返回按钮Id
     */
    private int backButtonId;

    /**
     * 默认标题id
     */
    private int titleId;

    /**
     * titler id
     */
    private int commonTitlerId;

    /**
     * titler line
     */
    private int titleLineId;

    /**
     * Null unless set through the Builder; read only via getLoadMoreView.
     */
    private LoadMoreView loadMoreView;

    public int getBackButtonId() {
        // Zero counts as unset, so a Builder that never called setBackButtonId yields the default
        // back-button id.
        return backButtonId == 0 ? R.id.profile_header_left_back : backButtonId;
    }

    public int getCommonTitlerId() {
        // Same zero-means-default rule as the back button.
        return commonTitlerId == 0 ? R.id.common_titler : commonTitlerId;
    }

    public int getTitleLineId() {
        return titleLineId == 0 ? R.id.title_bar_line : titleLineId;
    }

    public int getTitleId() {
        return titleId == 0 ? R.id.profile_header_title : titleId;
    }

    public int getLayoutId() {
        return layoutId;
    }

    public int getEmptyViewId() {
        return emptyViewId;
    }


    public LoadMoreView getLoadMoreView() {
        // When none was set, a fresh SimpleLoadMoreView is built on every call, so status set on
        // one returned instance is not seen on the next; a caller needing one shared footer must
        // keep the first result.
        return loadMoreView == null ? new SimpleLoadMoreView() : loadMoreView;
    }

    public int getErrorViewId() {
        return errorViewId;
    }

    public int getSwipeRefreshId() {
        return swipeRefreshId;
    }

    public int getRecyclerViewId() {
        return recyclerViewId;
    }

    /**
     * Every setter writes into the single params object made in the constructor, and build returns
     * that same object, so setters called after build still change it.
     */
    public static class Builder {
        private PageFrameViewParams params;

        /**
         * Layout and list ids are required here because the view delegate inflates this layout and
         * throws if the list view cannot be found.
         */
        public Builder(@LayoutRes int layoutId, @IdRes int recyclerViewId) {
            this.params = new PageFrameViewParams();
            params.layoutId = layoutId;
            // RecyclerViewId 必须指定
            params.recyclerViewId = recyclerViewId;
        }


        public PageFrameViewParams build() {
            return params;
        }

        public Builder setBackButtonId(@IdRes int backButtonId) {
            params.backButtonId = backButtonId;
            return this;
        }

        public Builder setTitleId(@IdRes int titleId) {
            params.titleId = titleId;
            return this;
        }

        public Builder setEmptyViewId(@IdRes int emptyViewId) {
            params.emptyViewId = emptyViewId;
            return this;
        }

        public Builder setLoadMoreView(LoadMoreView loadMoreView) {
            params.loadMoreView = loadMoreView;
            return this;
        }

        public Builder setErrorViewId(@IdRes int errorViewId) {
            params.errorViewId = errorViewId;
            return this;
        }

        public Builder setSwipeRefreshId(@IdRes int swipeRefreshId) {
            params.swipeRefreshId = swipeRefreshId;
            return this;
        }
    }


}
