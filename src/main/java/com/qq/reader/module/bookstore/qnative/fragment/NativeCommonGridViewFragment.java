/*
 * Base fragment that shows a held page of book-store data in a sticky-header grid inside a
 * swipe-to-refresh layout. initViews binds both views and wires the pull gesture to onUpdate.
 * initViewsDataEvent then creates the adapter once, binds it to mHoldPage and attaches it, so
 * initViews must have run first. Each update sets the page limit before the base refresh, and
 * onUpdateEnd stops the spinner. Subclasses supply the adapter through getGridviewAdapter.
 */
package com.qq.reader.module.bookstore.qnative.fragment;

import android.view.View;

import com.qq.reader.common.widget.SwipeRefreshLayout;
import com.qq.reader.module.bookstore.qnative.adapter.NativeBookStroeAdapter;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.feed.mypreference.StickyGridHeadersGridView;
import com.xx.pay.R;

public abstract class NativeCommonGridViewFragment extends NativeCommonFragment {
    protected SwipeRefreshLayout mPullDownView;
    protected StickyGridHeadersGridView mGridView = null;
    protected NativeBookStroeAdapter mAdapter;

    /**
     * 绑定view
     */
    @Override
    protected void initViews(View rootView) {
        super.initViews(rootView);
        mPullDownView = (SwipeRefreshLayout) rootView.findViewById(R.id.pull_down_list);
        mGridView = (StickyGridHeadersGridView) rootView
                .findViewById(com.xx.reader.R.id.list_layout);
        // Runs after both fields are bound, since the override uses mPullDownView and would throw
        // on a null one.
        initGridView(rootView);
    }

    /**
     * 绑定gridview
     *
     * @param rootView
     */
    protected void initGridView(View rootView) {
        mPullDownView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                NativeCommonGridViewFragment.this.onUpdate();
            }
        });
    }

    /**
     * 界面逻辑
     */
    @Override
    protected void initViewsDataEvent() {
        super.initViewsDataEvent();
        // Built only once; later calls reuse the same adapter and just rebind it to the current
        // mHoldPage.
        if (mAdapter == null) {
            mAdapter = getGridviewAdapter();
        }
        mAdapter.setPage(mHoldPage);
        mGridView.setAdapter(mAdapter);
        mGridView.setAreHeadersSticky(false);
    }

    @Override
    public void notifyData() {
        super.notifyData();
        if (mAdapter != null) {
            // If the adapter asks for a reset, or the grid has no adapter yet, the grid gets a
            // full setAdapter; otherwise a change notice redraws the existing rows.
            if (mAdapter.needResetAdapter() || mGridView.getAdapter() == null) {
                mGridView.setAdapter(mAdapter);
            } else {
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onUpdate() {
        if (mPullDownView != null) {
            NativeBasePage holdPage = this.mHoldPage;
            if (holdPage != null) {
                // Set only when the pull-down layout is bound and a page is held, and set before
                // the base update so that update runs with it.
                holdPage.setPageLimit(1001);
            }
        }
        super.onUpdate();
    }

    @Override
    public void onUpdateEnd() {
        super.onUpdateEnd();
        if (mPullDownView != null) {
            mPullDownView.setRefreshing(false);
        }
    }

    /**
     * 显示加载中
     */
    @Override
    protected void showBasicLoadingView() {
        super.showBasicLoadingView();
        mGridView.setVisibility(View.INVISIBLE);
    }

    /**
     * 显示加载成功
     */
    @Override
    protected void showBasicSuccessView() {
        super.showBasicSuccessView();
        mGridView.setVisibility(View.VISIBLE);
    }

    /**
     * 显示加载错误页面
     */
    @Override
    protected void showBasicFailedView() {
        super.showBasicFailedView();
        mGridView.setVisibility(View.INVISIBLE);
    }

    /**
     * 获取Gridview适配器
     */
    protected abstract NativeBookStroeAdapter getGridviewAdapter();
}
