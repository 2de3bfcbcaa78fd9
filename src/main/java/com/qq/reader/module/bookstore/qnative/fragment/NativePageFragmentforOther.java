package com.qq.reader.module.bookstore.qnative.fragment;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.qq.reader.common.widget.SwipeRefreshLayout;
import com.qq.reader.module.bookstore.qnative.PageDataLoader;
import com.qq.reader.module.bookstore.qnative.PageManager;
import com.qq.reader.module.bookstore.qnative.adapter.NativeBookStroeAdapter;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.card.impl.ListCardCommon;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.bookstore.qnative.page.PageRankInfoChagedListener;
import com.qq.reader.view.pullupdownlist.XListView;
import com.xx.reader.R;

import java.util.List;

/**
 * The list page of the native bookstore: the page's cards in an XListView under a pull-down
 * refresh, a loading and a failed view, and the next page loaded when the list reaches its end
 * (mNextBundle with KEY_PAGEINDEX + 1 makes mNextPage, which is added to the held page).
 */
public class NativePageFragmentforOther extends NativePageFragment {

    // 1 正在加载下一页
    protected int mCurPageStatus = 0;
    protected XListView mXListView;
    protected NativeBookStroeAdapter mAdapter;
    protected SwipeRefreshLayout mPullDownView;
    protected View mLoadingProgress;
    protected View mFailedLayout;
    /** The view an empty page shows (a subclass sets it up in configEmptyView). */
    protected com.qq.reader.view.EmptyView emptyView;
    /** Set by a subclass whose configEmptyView has set up emptyView. */
    protected boolean configEmpty;
    protected Bundle mNextBundle;
    public NativeBasePage mNextPage;
    protected PageRankInfoChagedListener mPageRankInfoListener;

    public void setPageRankInfoListener(PageRankInfoChagedListener listener) {
        mPageRankInfoListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(getLayoutResourceId(), container, false);
        mRootView = root;
        init(root);
        return root;
    }

    public int getLayoutResourceId() {
        return R.layout.store_native_page_list_layout;
    }

    protected void init(View root) {
        mLoadingProgress = root.findViewById(R.id.loading_layout);
        mFailedLayout = root.findViewById(R.id.loading_failed_layout);
        emptyView = root.findViewById(R.id.empty_view);
        if (mFailedLayout != null) {
            mFailedLayout.setOnClickListener(v -> reLoadData());
        }
        mPullDownView = root.findViewById(R.id.pull_down_list);
        if (mPullDownView != null) {
            mPullDownView.setEnabled(configCanPullDownRefresh());
            mPullDownView.setOnRefreshListener(this::reRefresh);
        }
        initCardListView(root, true);
    }

    public void initCardListView(View root, boolean inflateNow) {
        mXListView = root.findViewById(R.id.list_layout);
        if (mXListView == null) {
            return;
        }
        mXListView.setPullLoadEnable(configCanPullLoadMore());
        mXListView.setXListViewListener(this::loadNextPage);
        setXlistViewOnScrollListener();
        if (mAdapter == null) {
            mAdapter = new NativeBookStroeAdapter(getActivity());
        }
        configEmptyView();
    }

    protected void setXlistViewOnScrollListener() {
        mXListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    protected void configEmptyView() {
    }

    protected Boolean configCanPullLoadMore() {
        return false;
    }

    protected boolean configCanPullDownRefresh() {
        return true;
    }

    @Override
    protected void loadPage() {
        tryObtainDataWithNet(false, true);
    }

    /** Loads the held page (from the cache when allowed), with the loading view when asked. */
    protected void tryObtainDataWithNet(boolean forceLoad, boolean showProgress) {
        if (mHoldPage == null) {
            showFailedPage();
            return;
        }
        if (PageDataLoader.getInstance().loadPage(getApplicationContext(), mHoldPage, getHandler(), forceLoad)) {
            notifyData();
        } else if (showProgress) {
            showLoadingPage();
        }
    }

    /** The pull-down refresh: the page is loaded again from the server. */
    public void reRefresh() {
        refresh();
    }

    /** Tries the load again after it failed. */
    public void reLoadData() {
        tryObtainDataWithNet(true, true);
    }

    /** Reloads the page from the server; showRefreshing shows the pull-down spinner while it loads. */
    public void refreshWithoutPulldown(boolean showRefreshing) {
        if (showRefreshing && mPullDownView != null) {
            mPullDownView.setRefreshing(true);
        }
        int delay = getDelayTimeOnRefreshWithoutPulldown();
        if (delay > 0) {
            getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    refresh();
                }
            }, delay);
        } else {
            refresh();
        }
    }

    /** How long (ms) refreshWithoutPulldown shows the spinner before it reloads; 0 reloads at once. */
    protected int getDelayTimeOnRefreshWithoutPulldown() {
        return 0;
    }

    /** Loads the page after the held one and adds it to the list. */
    public void loadNextPage() {
        if (mCurPageStatus == 1 || mHoldPage == null) {
            return;
        }
        mNextBundle = new Bundle(mHoldPage.getArguments() != null ? mHoldPage.getArguments() : enterBundle);
        configNextPageBundle(mNextBundle);
        mNextPage = PageManager.getInstance().createPage(mNextBundle, this);
        if (mNextPage == null) {
            return;
        }
        mCurPageStatus = 1;
        PageDataLoader.getInstance().loadPage(getApplicationContext(), mNextPage, getHandler(), !isNextPageUseCache());
    }

    /** Makes the bundle of the next page: the next KEY_PAGEINDEX, marked as a next page. */
    protected void configNextPageBundle(Bundle nextBundle) {
        nextBundle.putLong("KEY_PAGEINDEX", nextBundle.getLong("KEY_PAGEINDEX", 1) + 1);
        nextBundle.putString("URL_BUILD_PERE_SIGNAL", "nextpage");
    }

    protected boolean isNextPageUseCache() {
        return false;
    }

    @Override
    protected boolean handleMessageImp(Message msg) {
        if (msg.obj != null && msg.obj == mNextPage) {
            mCurPageStatus = 0;
            if (msg.what == 500000 || msg.what == 500001) {
                mHoldPage.addMore(mNextPage);
                if (mXListView != null) {
                    mXListView.stopLoadMore();
                }
                notifyData();
            } else if (msg.what == 500004 && mXListView != null) {
                mXListView.showLoadMoreFailed();
            }
            return true;
        }
        return super.handleMessageImp(msg);
    }

    @Override
    public void notifyData() {
        hideLoadingPage();
        if (mPullDownView != null) {
            mPullDownView.setRefreshing(false);
        }
        if (mXListView == null || mAdapter == null || mHoldPage == null) {
            return;
        }
        initConfigBookCardUI(mRootView, mHoldPage.getCards());
        if (mPageRankInfoListener != null) {
            mPageRankInfoListener.onRankInfoChanged(this, mHoldPage.getRankInfo());
        }
    }

    /** The first card of the list that is a list card (one holding a list of books), or null. */
    protected ListCardCommon getListBookCard(List<BaseCard> cards) {
        for (BaseCard card : cards) {
            if (card instanceof ListCardCommon) {
                return (ListCardCommon) card;
            }
        }
        return null;
    }

    /**
     * Shows the page's cards in the list: a page with a list card shows that card's rows as the list
     * (the card attaches to the list, as its refreshData then refreshes them); else the adapter is set
     * again when it asks for it, else notified.
     */
    protected void initConfigBookCardUI(View topHeaderView, List<BaseCard> childCards) {
        ListCardCommon listBookCard = getListBookCard(childCards);
        if (listBookCard != null) {
            listBookCard.attachView(mXListView);
            return;
        }
        mAdapter.setPage(mHoldPage);
        if (mAdapter.needResetAdapter() || mXListView.getAdapter() == null) {
            mXListView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onUpdateEnd() {
        if (mPullDownView != null) {
            mPullDownView.setRefreshing(false);
        }
    }

    @Override
    protected void showLoadingPage() {
        if (mLoadingProgress != null) {
            mLoadingProgress.setVisibility(View.VISIBLE);
        }
        if (mFailedLayout != null) {
            mFailedLayout.setVisibility(View.GONE);
        }
    }

    protected void hideLoadingPage() {
        if (mLoadingProgress != null) {
            mLoadingProgress.setVisibility(View.GONE);
        }
        if (mFailedLayout != null) {
            mFailedLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void showFailedPage() {
        if (mLoadingProgress != null) {
            mLoadingProgress.setVisibility(View.GONE);
        }
        // The list keeps what it shows; the failed view only stands in for an empty list.
        if (mFailedLayout != null && (mAdapter == null || !mAdapter.hasData())) {
            mFailedLayout.setVisibility(View.VISIBLE);
        }
    }
}
