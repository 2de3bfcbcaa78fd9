/*
 * Shows a paged list of followed authors on the page frame and tracks which page to ask for next.
 * Every load stamps the current pageIndex into the request bundle. A successful first or later
 * page advances it, while launch, pull-to-refresh and the retry control reset it to 1. A pause
 * marks the list stale, so a later resume scrolls to the top and refreshes. A non-null author list
 * that arrives empty switches to the empty view, whose button opens the selection page.
 */
package com.xx.reader.main.usercenter.follow;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.qq.reader.common.stat.spider.AppStaticButtonStat;
import com.qq.reader.common.stat.spider.AppStaticPageStat;
import com.qq.reader.common.utils.JumpActivityUtil;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.pageframe.BasePageFrameFragment;
import com.qq.reader.pageframe.view.BasePageFrameViewDelegate;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.StatisticsBinder;
import com.qq.reader.view.EmptyView;
import com.qq.reader.view.ProgressDialogHelper;
import com.ixlefen.reader.zebra.loader.ObserverEntity;

/**
 * 作者被关注列表
 */
@Route(path = "/author/follow_list")
public class XXFollowFragment extends BasePageFrameFragment<XXFollowViewDelegate, XXFollowViewModel> {

    /**
     * Set by every pause and cleared only in onLaunchSuccess; while it is true, each resume
     * triggers a full refresh from page 1.
     */
    private boolean needRefresh = false;
    /**
     * 1-based number of the page the next request will fetch, not of the last page received.
     */
    private int pageIndex = 1;
    private static final String TAG = "XXFollowFragment";


    /**
     * Tags the page, back button, empty view and its button with stat ids so that exposure and
     * clicks are reported.
     */
    private void bindStat() {
        StatisticsBinder.bindPageStat(mPageFrameView.rootView, new AppStaticPageStat("my_follow_page"));
        StatisticsBinder.bindStatistical(mPageFrameView.getBackButton(), new AppStaticButtonStat("return"));
        StatisticsBinder.bindStatistical(mPageFrameView.getEmptyView(), new AppStaticPageStat("my_follow_null_page"));
        StatisticsBinder.bindStatistical(mPageFrameView.getEmptyGotoButton(), new AppStaticButtonStat("goto_selection"));
    }

    @Override
    public void IOnPause() {
        super.IOnPause();
        needRefresh = true;
    }

    /**
     * Advances only when checkDataStatus accepts the entity, so a rejected load asks for the same
     * page again. Example: the first load sends 1, success moves it to 2, and the next load-more
     * sends 2.
     */
    private void accentPageIndex(ObserverEntity observerEntity) {
        if (checkDataStatus(observerEntity)) {
            pageIndex += 1;
        }
    }

    private void resetPageIndex() {
        pageIndex = 1;
    }

    /**
     * Each handler reports the click through StatisticsBinder first and EventTrackAgent last. The
     * null checks let a delegate without these views skip the binding.
     */
    private void initClickListener() {
        if (mPageFrameView.getBackButton() != null) {
            mPageFrameView.getBackButton().setOnClickListener(v->{
                StatisticsBinder.trackClick(v);
                if (getActivity() != null) {
                    getActivity().finish();
                }
                EventTrackAgent.onClick(v);
            });
        }

        if (mPageFrameView.getEmptyGotoButton() != null) {
            mPageFrameView.getEmptyGotoButton().setOnClickListener(v->{
                StatisticsBinder.trackClick(v);
                JumpActivityUtil.openSelectionPage(getActivity(), null);
                EventTrackAgent.onClick(v);
            });
        }

        // The reload control of the failed view (the frame's emptyView, an EmptyView) starts over
        // from page 1 behind the loading state.
        View failedView = ((BasePageFrameViewDelegate) this.mPageFrameView).emptyView;
        if (failedView instanceof EmptyView) {
            ((EmptyView) failedView).setRetryClickListener( v -> {
                mPageFrameView.showView(mPageFrameView.loadingView);
                resetPageIndex();
                loadData(0);
                EventTrackAgent.onClick(v);
            });
        }
    }

    @Override
    public void onRefresh() {
        // The reset comes first, so a load started by the refresh carries page 1 rather than the
        // next page.
        resetPageIndex();
        super.onRefresh();
    }

    @Override
    public void loadData(int type, Bundle boundle) {
        // A null bundle is replaced so the page number can always be attached; extras the caller
        // supplied are kept alongside pageIndex.
        if (boundle == null) {
            boundle = new Bundle();
        }
        boundle.putInt("pageIndex", pageIndex);
        super.loadData(type, boundle);
    }

    @Override
    protected void onLaunchSuccess(@NonNull View view, @NonNull Bundle arguments, @Nullable Bundle savedInstanceState) {
        Logger.d(TAG, "onLaunchSuccess: ");
        // Launch starts from page 1, and needRefresh is cleared so a resume right after launch
        // does not reload the list again.
        resetPageIndex();
        loadData(0);
        needRefresh = false;
        initClickListener();
        bindStat();
    }


    @Override
    protected Class<XXFollowViewModel> onCreatePageFrameViewModel(@NonNull Bundle arguments) {
        return XXFollowViewModel.class;
    }


    @Override
    public void onDataInit(@NonNull ObserverEntity observerEntity) {
        XXFollowBean bean = (XXFollowBean) observerEntity.zebra.getData();
        // Only a non-null but empty author list counts as empty. A null bean, data or list still
        // goes through the default handling and may advance the page.
        if (bean == null || bean.getData() == null || bean.getData().getAuthorList() == null || !bean.getData().getAuthorList().isEmpty()) {
            super.onDataInit(observerEntity);
            accentPageIndex(observerEntity);
        } else {
            // Clears the adapter so that no rows from an earlier load stay behind the empty view,
            // which is also reported as visible for stats.
            mAdapter.setNewData(null);
            EventTrackAgent.trackObjectVisible(this.mPageFrameView.getEmptyView(), true);
            this.mPageFrameView.showView(this.mPageFrameView.getEmptyView());
        }
    }

    @Override
    public void onDataAddMore(@NonNull ObserverEntity observerEntity) {
        if (observerEntity.isSuccess()) {
            // A missing or empty batch means there are no more pages: loadMoreEnd is called and
            // pageIndex is left unchanged.
            if (observerEntity.zebra.getViewBindItems() == null || observerEntity.zebra.getViewBindItems().isEmpty()) {
                mAdapter.loadMoreEnd();
            } else {
                mAdapter.addData(observerEntity.zebra.getViewBindItems());
                mAdapter.loadMoreComplete();
                accentPageIndex(observerEntity);
            }
        } else {
            // On failure pageIndex is not advanced, so retrying load-more requests the same page.
            mAdapter.loadMoreFail();
        }
    }

    @Override
    protected XXFollowViewDelegate onCreatePageFrameViewDelegate(@NonNull Context context) {
        return new XXFollowViewDelegate(context);
    }

    @Override
    public void showProgress(@StringRes int textRes) {
        ProgressDialogHelper.show(this, textRes);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Stops here if the view or its refresh layout has not been built. Otherwise it scrolls to
        // the top and shows the spinner so the refresh is visible, and onRefresh resets to page 1.
        if (needRefresh) {
            if (mPageFrameView == null) {
                return;
            }
            if (mPageFrameView.swipeRefreshLayout == null) {
                return;
            }
            mPageFrameView.recyclerView.scrollToPosition(0);
            mPageFrameView.swipeRefreshLayout.setRefreshing(true);
            onRefresh();
        }
    }
}
