/*
 * Base fragment that shows a held page of book-store cards in a pull-to-load list inside a
 * swipe-to-refresh layout. initViews binds both views and wires their listeners;
 * initViewsDataEvent later creates the adapter once, binds it to mHoldPage and attaches it. A
 * pull-down, a same-tab click and refreshWithoutPulldown all end in onUpdate, and onUpdateEnd
 * stops the spinner. After a load, showSuccessPage sets the footer state, and a failure replaces
 * the list only when the adapter holds nothing.
 */
package com.qq.reader.module.bookstore.qnative.fragment;

import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.qq.reader.common.imageloader.Imageloader;
import com.qq.reader.common.imageloader.core.listener.PauseOnScrollListener;
import com.qq.reader.common.widget.SwipeRefreshLayout;
import com.qq.reader.module.bookstore.qnative.adapter.NativeBookStoreIndexAdapter;
import com.qq.reader.module.bookstore.qnative.adapter.NativeBookStroeAdapter;
import com.qq.reader.module.bookstore.qnative.listener.ScrollListenerWrapper;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.bookstore.qnative.page.impl.NativeCommonServerPage;
import com.qq.reader.view.pullupdownlist.XListView;
import com.tencent.theme.ISkinnableActivityProcessor;
import com.xx.pay.R;
import com.xx.reader.ReaderApplication;

public abstract class NativeCommonSwipeRefreshListFragment extends NativeCommonFragment {
    protected SwipeRefreshLayout mPullDownView;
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
        // The returned listener, or null, is paired with the image-pause listener in a
        // ScrollListenerWrapper, so subclasses can observe scrolling without displacing it.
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
        mPullDownView = (SwipeRefreshLayout) rootView.findViewById(R.id.pull_down_list);
        mXListView = (XListView) rootView.findViewById(com.xx.reader.R.id.list_layout);
        initListViews(rootView);
    }

    /**
     * 绑定listview
     */
    protected void initListViews(View rootView) {
        mPullDownView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Subclasses are told first, so any state they reset is in place before onUpdate
                // starts the reload.
                NativeCommonSwipeRefreshListFragment.this.preparePullDownUpdate();
                NativeCommonSwipeRefreshListFragment.this.onUpdate();
            }
        });

        //监听XListView API
        mXListView.setCrashTag(getListViewCrashTag());
        mXListView.setPullRefreshEnable(true);
        mXListView.setPullLoadEnable(true);
        mXListView.setXListViewListener(new XListView.IXListViewListener() {

            // Scrolling to the end does not load here; it sends message 500005 to mHandler and
            // leaves the next-page load to that message's handling.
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

    @Deprecated
    protected String getListViewCrashTag() {
        return "";
    }

    /**
     * 下拉刷新前通知子类
     */
    public void preparePullDownUpdate() {
    }

    /**
     * 界面逻辑
     */
    @Override
    protected void initViewsDataEvent() {
        super.initViewsDataEvent();
        // Built once, with the activity as context when the fragment is attached and the
        // application context otherwise.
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
            // refreshCards reports whether the adapter needs resetting; in that case, or when no
            // adapter is attached yet, the list gets a full setAdapter, otherwise only a change
            // notice.
            if (mAdapter.refreshCards() || mXListView.getAdapter() == null) {
                mXListView.setAdapter(mAdapter);
            } else {
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 刷新数据，needAutoPullDown为true时显示刷新状态并延迟刷新
     */
    public void refreshWithoutPulldown(boolean needAutoPullDown) {
        // Returns while a refresh is already showing, so a repeat call cannot queue another
        // update. Example: needAutoPullDown true turns the spinner on and runs onUpdate 1500 ms
        // later; a repeat call in that window stops here, and onUpdateEnd turns the spinner off.
        if (mPullDownView.isRefreshing()) {
            return;
        }
        if (needAutoPullDown) {
            mPullDownView.setRefreshing(true);
        }
        // With false the update is still posted through mHandler with zero delay, so it runs after
        // the current message rather than inside this call, and no spinner blocks a repeat call.
        long delayTime = needAutoPullDown ? 1500 : 0;
        // A detached fragment posts no update.
        if (!isDetached()) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    onUpdate();
                }
            }, delayTime);
        }
    }

    /**
     * 刷新并滑动到最顶部
     */
    @Override
    public void onSameTabClick() {
        if (isVisible()) {
            refreshWithoutPulldown(true);
            ListView listView = this.mXListView;
            if (listView != null) {
                listView.setSelection(0);
                this.mXListView.smoothScrollToPosition(0);
            }
        }
    }

    @Override
    public void onUpdate() {
        if (mPullDownView != null) {
            // Set only when the pull-down layout is bound and a page is held, and set before the
            // base update so that update runs with it.
            NativeBasePage holdPage = this.mHoldPage;
            if (holdPage != null) {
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
        if (mXListView != null) {
            mXListView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 显示加载成功
     */
    @Override
    protected void showBasicSuccessView() {
        super.showBasicSuccessView();
        if (mXListView != null) {
            mXListView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 显示加载错误页面
     */
    @Override
    protected void showBasicFailedView() {
        super.showBasicFailedView();
        if (mXListView != null) {
            mXListView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * An empty held page shows the no-more footer, and that check comes before the newer-version
     * check. Any other page just ends the load-more state. mHoldPage is not null-checked here, so
     * it must be set.
     */
    protected void notifyXListFooterSuccess() {
        if (showFooter()) {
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
            // Only a failed load-more page marks the footer; other failures leave it untouched.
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
        // A failure with an empty adapter shows the full failure page; when rows are already shown
        // they stay, and only the footer reports the failure. A null adapter also takes the footer
        // path.
        if (mAdapter != null && mAdapter.getCount() == 0) {
            super.showFailedPage(serverPage);
        } else {
            // 只更新footer
            notifyXListFooterFailed(serverPage);
        }
    }

    @Override
    protected ISkinnableActivityProcessor.Callback createThemeChangeCallBack() {
        return new ISkinnableActivityProcessor.Callback() {
            @Override
            public void onPreThemeChanged() {
            }

            @Override
            public void onPostThemeChanged() {
                if (mAdapter != null) {
                    if (mAdapter != null) {
                        // Reattaching the adapter after a theme change makes the list rebuild its
                        // rows.
                        mXListView.setAdapter(mAdapter);
                    }
                }
            }
        };
    }
}
