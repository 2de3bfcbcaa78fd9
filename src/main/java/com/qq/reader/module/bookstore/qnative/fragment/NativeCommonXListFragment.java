/*
 * Base fragment that shows a held page of book-store cards in a pull-to-load list, without a
 * swipe-to-refresh layout. initViews binds the list and wires its load-more and scroll listeners.
 * initViewsDataEvent then creates the adapter once, binds it to mHoldPage and attaches it, which
 * needs initViews to have run. After a load, showSuccessPage sets the footer from the held page,
 * and showFailedPage replaces the list only when the adapter is empty. Subclasses must supply
 * getListViewCrashTag.
 */
package com.qq.reader.module.bookstore.qnative.fragment;

import android.view.View;
import android.widget.AbsListView;

import androidx.fragment.app.FragmentActivity;

import com.qq.reader.common.imageloader.Imageloader;
import com.qq.reader.common.imageloader.core.listener.PauseOnScrollListener;
import com.qq.reader.module.bookstore.qnative.adapter.NativeBookStoreIndexAdapter;
import com.qq.reader.module.bookstore.qnative.adapter.NativeBookStroeAdapter;
import com.qq.reader.module.bookstore.qnative.listener.ScrollListenerWrapper;
import com.qq.reader.module.bookstore.qnative.page.impl.NativeCommonServerPage;
import com.qq.reader.view.pullupdownlist.XListView;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;

public abstract class NativeCommonXListFragment extends NativeCommonFragment {

    protected XListView mXListView = null;
    protected NativeBookStroeAdapter mAdapter;

    /**
     * 是否显示脚注
     */
    protected boolean showFooter() {
        return true;
    }

    /**
     * 将监听暴露出来
     */
    protected AbsListView.OnScrollListener createCustomScrollListener() {
        // A subclass listener, or null, is wrapped with the image-pause listener so both get
        // scroll events.
        return null;
    }

    /**
     * list滑动时暂停加载
     */
    private PauseOnScrollListener createPauseScrollListener() {
        return new PauseOnScrollListener(Imageloader.getInstance(getContext()),
                true, true);
    }

    /**
     * 绑定view
     */
    @Override
    protected void initViews(View rootView) {
        super.initViews(rootView);
        mXListView = (XListView) rootView
                .findViewById(R.id.list_layout);
        initListViews(rootView);
    }

    /**
     * 绑定listview
     */
    protected void initListViews(View rootView) {
        //监听XListView API
        mXListView.setCrashTag(getListViewCrashTag());
        mXListView.setPullRefreshEnable(true);
        mXListView.setPullLoadEnable(true);
        mXListView.setXListViewListener(new XListView.IXListViewListener() {

            // Only sends message 500005 to mHandler; the next page is loaded by that message's
            // handling.
            @Override
            public void onLoadMore() {
                // 加载下一页
                mHandler.sendEmptyMessage(500005);
            }
        });

        ScrollListenerWrapper scollWrapper = new ScrollListenerWrapper(createPauseScrollListener(),
                createCustomScrollListener());

        mXListView.setOnScrollListener(scollWrapper);
    }

    /**
     * Passed to the list in initListViews, which runs during initViews.
     */
    protected abstract String getListViewCrashTag();

    /**
     * 界面逻辑
     */
    @Override
    protected void initViewsDataEvent() {
        super.initViewsDataEvent();
        // Built once, with the activity as context when attached and the application context
        // otherwise.
        if (mAdapter == null) {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                mAdapter = new NativeBookStoreIndexAdapter(activity);
            } else {
                mAdapter = new NativeBookStoreIndexAdapter(ReaderApplication.getApplicationImp());
            }
        }
        mAdapter.setPage(mHoldPage);
        mXListView.setShowFooter(showFooter());
        mXListView.setAdapter(mAdapter);
    }

    @Override
    public void notifyData() {
        super.notifyData();
        if (mAdapter != null) {
            // The adapter takes the held page's cards again; a reset or an unattached list needs a
            // full setAdapter, otherwise only a change notice is sent.
            if (mAdapter.refreshCards() || mXListView.getAdapter() == null) {
                mXListView.setAdapter(mAdapter);
            } else {
                mAdapter.notifyDataSetChanged();
            }
        }
    }


    /**
     * 显示加载中
     */
    @Override
    protected void showBasicLoadingView() {
        super.showBasicLoadingView();
        // INVISIBLE keeps the list's layout space while loading or failed; the list is not
        // null-checked, so initViews must have run.
        mXListView.setVisibility(View.INVISIBLE);
    }

    /**
     * 显示加载成功
     */
    @Override
    protected void showBasicSuccessView() {
        super.showBasicSuccessView();
        mXListView.setVisibility(View.VISIBLE);
    }

    /**
     * 显示加载错误页面
     */
    @Override
    protected void showBasicFailedView() {
        super.showBasicFailedView();
        mXListView.setVisibility(View.INVISIBLE);
    }

    protected void notifyXListFooterSuccess() {
        if (showFooter()) {
            // An empty page takes precedence over a newer-version page; otherwise the load-more
            // state just ends. mHoldPage must not be null.
            if (mHoldPage.isEmpty()) {
                mXListView.showFooterNoMore();
            } else if (mHoldPage.isNewerVersion()) {
                mXListView.showFooterNewerVersion();
            } else {
                mXListView.stopLoadMore();
            }
        }
    }

    protected void notifyXListFooterFailed(NativeCommonServerPage serverPage) {
        if (showFooter()) {
            // Only a failed load-more page changes the footer.
            if (serverPage != null && serverPage.isLoadMorePage()) {
                mXListView.showFooterFailed();
            }
        }
    }

    @Override
    public void showSuccessPage() {
        super.showSuccessPage();
        notifyXListFooterSuccess();
    }

    @Override
    public void showFailedPage(NativeCommonServerPage serverPage) {
        // Example: a refresh that fails with 0 rows shows the full failure page, while a load-more
        // that fails with 20 rows shown keeps those rows and marks only the footer. A null adapter
        // also takes the footer path.
        if (mAdapter != null && mAdapter.getCount() == 0) {
            super.showFailedPage(serverPage);
        } else {
            // 只更新footer
            notifyXListFooterFailed(serverPage);
        }
    }


}
