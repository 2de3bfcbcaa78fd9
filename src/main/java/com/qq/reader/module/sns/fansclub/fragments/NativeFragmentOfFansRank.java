/*
 * Runs one tab of the fan ranking inside FansRankActivity. After each data notify, it hands the
 * tab's action_tag and the current user's info to the activity's bottom bar. Paging requests the
 * next page keyed by the held page's version. doFunction takes commands: pk_pos re-sorts the
 * cards, refresh_all_tab asks the activity to rebuild its tabs, and refresh_current_tab reloads
 * only this tab. Scroll state is forwarded to the activity.
 */
package com.qq.reader.module.sns.fansclub.fragments;

import android.os.Bundle;
import android.widget.AbsListView;

import com.qq.reader.common.imageloader.Imageloader;
import com.qq.reader.common.imageloader.core.listener.PauseOnScrollListener;
import com.qq.reader.module.bookstore.qnative.PageDataLoader;
import com.qq.reader.module.bookstore.qnative.PageManager;
import com.qq.reader.module.bookstore.qnative.fragment.NativePageFragmentforOther;
import com.qq.reader.module.sns.fansclub.activity.FansRankActivity;
import com.qq.reader.module.sns.fansclub.item.FansUserInfo;
import com.qq.reader.module.sns.fansclub.pages.NativeServerPageOfFansRankList;

/**
 * 粉丝排行
 */
public class NativeFragmentOfFansRank extends NativePageFragmentforOther {

    /**
     * 根据不同tab更新底部数据
     */
    private void updateActivityBottomData() {
        // Does nothing unless the held page is a rank list page with a bundle and the host is
        // FansRankActivity; a missing action_tag is sent as "-1".
        if (mHoldPage != null && (mHoldPage instanceof NativeServerPageOfFansRankList)) {
            Bundle bundle = ((NativeServerPageOfFansRankList) mHoldPage).getBundleArgs();
            if (bundle != null) {
                String actionTag = bundle.getString("action_tag", "-1");
                if (getActivity() != null && getActivity() instanceof FansRankActivity) {
                    FansUserInfo fansUserInfo = ((NativeServerPageOfFansRankList) mHoldPage).getMyUserInfo();
                    ((FansRankActivity) getActivity()).handlerBottomData(actionTag, fansUserInfo);
                }
            }
        }
    }

    @Override
    public void onLoadFinished() {
        super.onLoadFinished();
    }

    @Override
    public void loadNextPage() {
        // Acts only when the status is 0 and sets it to 1 before loading, so repeated calls do not
        // start a second load. When the page reports no newer version, the list shows its no-more
        // footer instead.
        if (mCurPageStatus == 0) {
            if (this.mHoldPage.isNewerVersion()) {
                // The next-page bundle is copied from enterBundle once and then reused. A version
                // of 0 leaves it without a page index or the nextpage signal.
                if (mNextBundle == null) {
                    mNextBundle = new Bundle(enterBundle);
                }
                long curVersion = mHoldPage.getVersion();
                if (curVersion != 0) {
                    mNextBundle.putLong("KEY_PAGEINDEX", curVersion);
                    mNextBundle.putString("URL_BUILD_PERE_SIGNAL", "nextpage");
                }
                mNextPage = PageManager.getInstance().createPage(mNextBundle, this);
                mCurPageStatus = 1;
                mNextPage.setPageLimit(1001);
                PageDataLoader.getInstance().loadPage(getApplicationContext(), mNextPage, mHandler, false);
            } else {
                if (this.mXListView != null) {
                    this.mXListView.showFooterNoMore();
                }
            }
        }
    }

    @Override
    public String getDynamicPageId() {
        // The page id is the tab's action_tag from the enter bundle, and null when absent.
        return enterBundle.getString("action_tag");
    }

    @Override
    public void notifyData() {
        super.notifyData();
        updateActivityBottomData();
    }

    /**
     * 重新排序卡片
     *
     * @param adminScore 为0时不处理
     */
    public void reComopseCardSort(int adminScore) {
        if (adminScore == 0) {
            return;
        }
        if (mHoldPage != null && (mHoldPage instanceof NativeServerPageOfFansRankList)) {
            ((NativeServerPageOfFansRankList) mHoldPage).refreshRecommendCards(adminScore);
            // The adapter is rebound to the reordered page and its cards rebuilt before notifying,
            // so the list shows the new order.
            mAdapter.setPage(mHoldPage);
            mAdapter.refreshCards();
            mAdapter.notifyDataSetChanged();
            //需要在排序后重新更新数据
            updateActivityBottomData();
        }
    }

    /**
     * 重新刷新当前Fragment数据
     */
    public void reLoadCurrentFragmentData() {
        // Needs both the pull view and a page. Quick load is passed as true so
        // tryObtainDataWithNet skips its cache and loading-page handling, and the refresh spinner
        // stands in for it. Pull-down is disabled while this reload runs.
        if (this.mPullDownView != null && this.mHoldPage != null) {
            this.mHoldPage.setPageLimit(1001);
            this.mPullDownView.setRefreshing(true);
            tryObtainDataWithNet(false, true);
            this.mPullDownView.setEnabled(false);
        }
    }

    @Override
    public void doFunction(Bundle bundle) {
        super.doFunction(bundle);
        if (bundle != null) {
            if (bundle.containsKey("pk_pos")) {
                int adminScore = bundle.getInt("pk_pos", 0);
                reComopseCardSort(adminScore);
            }

            if (bundle.containsKey("refresh_all_tab")) {
                if (bundle.getBoolean("refresh_all_tab", false) && getActivity() != null && getActivity() instanceof FansRankActivity) {
                    //刷新整个Tab
                    ((FansRankActivity) getActivity()).refreshFansRankFragment();
                }
            }

            // 刷新当前的tab数据
            if (bundle.containsKey("refresh_current_tab")) {
                // Only acts when the host is FansRankActivity, like the refresh-all branch.
                if (bundle.getBoolean("refresh_current_tab", false) && getActivity() != null && getActivity() instanceof FansRankActivity) {
                    reLoadCurrentFragmentData();
                }
            }
        }
    }

    @Override
    protected void setXlistViewOnScrollListener() {
        mXListView.setOnScrollListener(new PauseOnScrollListener(Imageloader.getInstance(getContext()),false,true,new CustomOnScrollListener()));

    }

    public class CustomOnScrollListener implements AbsListView.OnScrollListener {

        /**
         * Casts the host unconditionally, so this listener requires FansRankActivity; it passes 1
         * together with the raw scroll state.
         */
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            ((FansRankActivity) getActivity()).setBottomViewStatus(1,
                    scrollState);
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {

        }

    }

    @Override
    protected void tryObtainDataWithNet(boolean hasCache, boolean IsQuickLoad) {
        // hasCache is ignored, and the loader's return value decides whether cached data exists.
        // Outside quick load, cached data is shown at once and the loading page hidden; otherwise
        // the loading page is shown.
        final boolean hasCachePairedWithBook = PageDataLoader.getInstance().loadPage(getApplicationContext(), mHoldPage, mHandler, false);
        if (!IsQuickLoad) {
            if (hasCachePairedWithBook) {
                notifyData();
                hideLoadingPage();
            } else {
                showLoadingPage();
            }
        }
    }


}
