/*
 * List page used inside NativePageFragmentForLeftTab. Loading shows and hides go to that parent
 * when it is one. On failure this page hides its own empty view, and a retry is suppressed when
 * more data can be loaded but the service is downgraded.
 */
package com.qq.reader.bookstore.fragment;

import android.view.View;
import android.widget.AbsListView;

import androidx.fragment.app.Fragment;

import com.qq.reader.common.imageloader.Imageloader;
import com.qq.reader.common.imageloader.core.listener.PauseOnScrollListener;
import com.qq.reader.common.utils.DowngradeServiceWatcher;
import com.qq.reader.module.bookstore.qnative.fragment.BookStackRightListFragment;

public class NativePageFragmentForStackChild extends BookStackRightListFragment {
    @Override
    protected void hideLoadingPage() {
        super.hideLoadingPage();
        Fragment parentFragment = getParentFragment();
        // The parent's loading indicator is hidden whenever this page finishes loading, whether it
        // succeeded or failed.
        if (parentFragment instanceof NativePageFragmentForLeftTab) {
            ((NativePageFragmentForLeftTab) parentFragment).hideLoading();
        }
    }

    @Override
    protected void showFailedPage() {
        super.showFailedPage();
        // The empty view is hidden here, so only the failed page and the parent's state remain.
        emptyView.setVisibility(View.GONE);
        Fragment parentFragment = getParentFragment();
        if (parentFragment instanceof NativePageFragmentForLeftTab) {
            ((NativePageFragmentForLeftTab) parentFragment).hideLoading();
        }
    }

    @Override
    protected void showLoadingPage() {
        // super is not called, so no loading page of its own is shown. The parent indicator
        // appears only while this child is visible to the user.
        Fragment parentFragment = getParentFragment();
        if (parentFragment instanceof NativePageFragmentForLeftTab && getUserVisibleHint()) {
            ((NativePageFragmentForLeftTab) parentFragment).showLoading();
        }
    }

    @Override
    public void reRefresh() {
        //处理当能加载更多时,当前在弱网的情况的点击错误页面的事件
        if(mHoldPage != null && mHoldPage.needsLoadMore()){
            if(DowngradeServiceWatcher.isDowngraded(getApplicationContext())){
                if(mPullDownView != null) {
                    mPullDownView.setRefreshing(false);
                }
                return;
            }
        }

        super.reRefresh();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    protected void setXlistViewOnScrollListener() {
        // onScroll here does not call super.onScroll and only reads the first child's position
        // once onResume has run.
        mXListView.setOnScrollListener(new PauseOnScrollListener(Imageloader.getImageLoader(getContext()), false, true) {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // 当前用户可见

                if(hasCallOnResumed()){
                    View c = null;
                    if (view != null && view.getChildCount() > 0) {
                        c = view.getChildAt( 0 );
                    }

                    if (c != null) {
                        int top = c.getTop();
                        int abs = Math.abs(top);
                        int itemHeight = c.getHeight();
                    }
                }
            }
        });
    }
}
