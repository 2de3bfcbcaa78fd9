/*
 * Shows the medal hall as a three-column grid on the page frame. It loads with the launch extras
 * at start and on pull-to-refresh, and reloads from the error view's button.
 */
package com.xx.reader.main.usercenter.medal;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.recyclerview.widget.GridLayoutManager;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.qq.reader.common.stat.spider.AppStaticPageStat;
import com.qq.reader.pageframe.BasePageFrameFragment;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.StatisticsBinder;
import com.qq.reader.view.EmptyView;
import com.qq.reader.view.ProgressDialogHelper;

import org.jetbrains.annotations.NotNull;

/**
 * 勋章墙fragment
 */
@Route(path = "/user_center/medal")
public class XXMedalHallFragment extends BasePageFrameFragment<XXMedalHallViewDelegate, XXMedalHallViewModel> {


    /**
     * Uses the launch extras as the request bundle, or null when there are no launch params. init
     * picks load type 1, which refresh uses, and otherwise type 0, which launch uses.
     */
    private void loadDataWithBundle(boolean init) {
        Bundle bundle = null;
        if (mLaunchParams != null) {
            bundle = mLaunchParams.getExtras();
        }
        if (init) {
            loadData(1, bundle);
        } else {
            loadData(0, bundle);
        }
    }

    /**
     * Makes the error view's button a retry: it shows the loading view, then calls loadData(0)
     * directly rather than loadDataWithBundle.
     */
    public void initReloadClick() {
        ((EmptyView) this.mPageFrameView.errorView).setButtonClickListener((View v)-> {
            mPageFrameView.showView(mPageFrameView.loadingView);
            loadData(0);
            EventTrackAgent.onClick(v);
        });
    }

    @Override
    protected void initUI() {
        super.initUI();
        // Set after super.initUI, so this three-column grid is the layout manager in effect once
        // the base setup has run.
        mPageFrameView.recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
    }

    @Override
    protected Class<XXMedalHallViewModel> onCreatePageFrameViewModel(@NonNull @NotNull Bundle arguments) {
        return XXMedalHallViewModel.class;
    }

    @Override
    protected void onLaunchSuccess(@NonNull View view, @NonNull Bundle arguments, @Nullable Bundle savedInstanceState) {
        loadDataWithBundle(false);
        initReloadClick();
        StatisticsBinder.bindPageStat(view, new AppStaticPageStat("my_medal"));
    }

    @Override
    public void onRefresh() {
        // Replaces the base refresh entirely, without calling super, and reloads with type 1 and
        // the launch extras.
        loadDataWithBundle(true);
    }

    @Override
    protected XXMedalHallViewDelegate onCreatePageFrameViewDelegate(Context context) {
        return new XXMedalHallViewDelegate(mContext);
    }

    @Override
    public void showProgress(@StringRes int textRes) {
        ProgressDialogHelper.show(this, textRes);
    }
}
