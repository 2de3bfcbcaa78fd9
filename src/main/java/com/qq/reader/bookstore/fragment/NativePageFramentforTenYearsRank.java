package com.qq.reader.bookstore.fragment;

import android.os.Bundle;

import com.qq.reader.module.bookstore.qnative.fragment.BookStackRightListFragment;
import com.qq.reader.widget.PinnedHeaderListView;
import com.xx.reader.R;

/**
 * The book list of one rank board (page pn_rankboard_list, NativeServerRankDetailListBPage): the
 * board's books, the next page loaded at the list's end. The tab that holds it keeps the filter
 * the page was last loaded with through OnLoadPageWithFilterCallBack, keyed by the tab index
 * (PARA_TYPE_TAB_INDEX), so a page made again keeps it.
 */
public class NativePageFramentforTenYearsRank extends BookStackRightListFragment {

    public interface OnLoadPageWithFilterCallBack {
        void onLoadPageWithFilter(int tab, Bundle bundle);
    }

    private OnLoadPageWithFilterCallBack pageWithFilterCallBack;

    public void setPageWithFilterCallBack(OnLoadPageWithFilterCallBack callBack) {
        this.pageWithFilterCallBack = callBack;
    }

    @Override
    protected Boolean configCanPullLoadMore() {
        return mHoldPage != null && mHoldPage.needsLoadMore();
    }

    /** The board's books are rows of a list whose header names the year block on top. */
    @Override
    public int getLayoutResourceId() {
        return R.layout.origin_rank_list_layout;
    }

    /**
     * A page loaded: the board's one list card (ListCardRankBoardBook) lays its rows into the
     * pinned list itself; its action id and tag are the tab's filter.
     */
    @Override
    public void notifyData() {
        if (mHoldPage != null && mXListView instanceof PinnedHeaderListView && mHoldPage.getCards().size() == 1) {
            hideLoadingPage();
            mHoldPage.getCards().get(0).attachView(mXListView);
        } else {
            super.notifyData();
        }
        if (pageWithFilterCallBack != null && enterBundle != null) {
            Bundle filter = new Bundle();
            filter.putString("KEY_ACTIONID", enterBundle.getString("KEY_ACTIONID"));
            filter.putString("KEY_ACTIONTAG", enterBundle.getString("KEY_ACTIONTAG"));
            pageWithFilterCallBack.onLoadPageWithFilter(enterBundle.getInt("PARA_TYPE_TAB_INDEX"), filter);
        }
    }
}
