/*
 * Shows a paged list for the reviewer detail route. A page counter, pageIndex, starts at 1 and
 * goes with every load as "pagestamp". It grows by one after each accepted page, and a launch or
 * refresh resets it to 1. The first page replaces the adapter contents or shows the empty view;
 * later pages append items, end the list or mark load-more as failed.
 */
package com.xx.reader.main.bookstore.reviewer;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.pageframe.BasePageFrameFragment;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.StatisticsBinder;
import com.qq.reader.view.ProgressDialogHelper;
import com.ixlefen.reader.zebra.loader.ObserverEntity;

@Route(path = "/bookstore/reviewer_detail")
public class XXReviewerDetailFragment extends BasePageFrameFragment<XXReviewerDetailViewDelegate, XXReviewerDetailViewModel> {
    private static final String TAG = "XXCommentOfficerDetailFragment";
    /**
     * Next page number to request, where 1 is the first page; only resetPageIndex and
     * accentPageIndex change it.
     */
    private int pageIndex = 1;

    @Override
    protected XXReviewerDetailViewDelegate onCreatePageFrameViewDelegate(@NonNull Context context) {
        return new XXReviewerDetailViewDelegate(context);
    }

    @Override
    protected void onLaunchSuccess(@NonNull View view, @NonNull Bundle bundle, @Nullable Bundle savedInstanceState) {
        Logger.d(TAG, "onLaunchSuccess: ");
        resetPageIndex();
        // The reset has to come first because loadData copies pageIndex into the request extras.
        loadData(0);
        initClickListener();
        bindStat();
    }

    private void bindStat(){
        StatisticsBinder.bindPageStatistical(mPageFrameView.rootView, set -> {
            if (set != null) {
                set.put("pdid", "selection _reviewer_p2");
                set.put("x2", "0");
            }
        });
    }

    private void initClickListener() {
        if (mPageFrameView.getBackButton() != null){
            mPageFrameView.getBackButton().setOnClickListener(v -> {
                StatisticsBinder.trackClick(v);
                if (getActivity() != null) {
                    getActivity().finish();
                }
                EventTrackAgent.onClick(v);
            });
        }
    }

    @Override
    protected Class<XXReviewerDetailViewModel> onCreatePageFrameViewModel(@NonNull Bundle bundle) {
        return XXReviewerDetailViewModel.class;
    }

    @Override
    public void showProgress(@StringRes int messageId) {
        ProgressDialogHelper.show(this, messageId);
    }

    @Override
    public void loadData(int type, Bundle extra) {
        //创建额外extra
        if (extra == null) {
            extra = new Bundle();
        }
        // Every load carries the current counter, so the requests ask for 1, then 2 after one
        // accepted page, then 3, and so on.
        extra.putInt("pagestamp", pageIndex);
        super.loadData(type, extra);
    }

    @Override
    public void onDataInit(@NonNull ObserverEntity model) {
        if (checkDataStatus(model)) {
            mAdapter.setNewData(model.zebra.getViewBindItems());
            mAdapter.loadMoreComplete();
            //隐藏其他View状态，显示RecyclerView
            mPageFrameView.showView(mPageFrameView.recyclerView);
            accentPageIndex(model);
        } else {
            //空数据
            mPageFrameView.showView(mPageFrameView.emptyView);
        }
    }

    @Override
    public void onDataAddMore(@NonNull ObserverEntity model) {
        if (model.isSuccess()) {
            // A successful response with a null or empty item list counts as the end of the list,
            // and the page counter stays where it is.
            if (model.zebra.getViewBindItems() == null || model.zebra.getViewBindItems().isEmpty()) {
                //没有更多数据了
                mAdapter.loadMoreEnd();
            } else {
                mAdapter.addData(model.zebra.getViewBindItems());
                mAdapter.loadMoreComplete();
                accentPageIndex(model);
            }
        } else {
            mAdapter.loadMoreFail();
        }
    }

    @Override
    public void onRefresh() {
        // Resetting before super.onRefresh means any load it starts carries pagestamp 1 instead of
        // the next page.
        resetPageIndex();
        super.onRefresh();
    }

    private void resetPageIndex(){
        pageIndex = 1;
    }

    private void accentPageIndex(ObserverEntity entity) {
        // Advances only when checkDataStatus accepts the entity; for example, after pages 1 and 2
        // are accepted, pageIndex is 3.
        if (checkDataStatus(entity)) {
            pageIndex++;
        }
    }

}
