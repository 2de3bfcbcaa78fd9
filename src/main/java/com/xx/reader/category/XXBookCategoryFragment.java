/*
 * Hosts the book category page as a routed fragment in the shared page-frame flow. It names the
 * view model class that loads the data and creates the view delegate that lays out the page. Once
 * data arrives, it shows the header only when the data check passes and redraws the list on every
 * loading-state change. After launch, it binds page statistics to the root view.
 */
package com.xx.reader.category;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.lifecycle.Observer;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.qq.reader.common.stat.spider.AppStaticPageStat;
import com.qq.reader.pageframe.CommonPageFrameFragment;
import com.qq.reader.statistics.StatisticsBinder;
import com.qq.reader.view.ProgressDialogHelper;
import com.ixlefen.reader.zebra.loader.ObserverEntity;

import org.jetbrains.annotations.NotNull;

/**
 * Registered under this route path so it can be opened by path.
 */
@Route(path = "/main_page/book_category")
public class XXBookCategoryFragment extends CommonPageFrameFragment<XXBookCategoryViewModel, XXBookCategoryViewDelegate> {
    @Override
    protected Class<XXBookCategoryViewModel> onCreatePageFrameViewModel(@NonNull Bundle bundle) {
        return XXBookCategoryViewModel.class;
    }

    @Override
    public void onDataInit(@NonNull @NotNull ObserverEntity entity) {
        super.onDataInit(entity);
        // The base class's checkDataStatus decides header visibility; a failing check sets it to
        // GONE, so it takes no space.
        if (this.checkDataStatus(entity)) {
            mPageFrameView.headerView.setVisibility(View.VISIBLE);
        } else {
            mPageFrameView.headerView.setVisibility(View.GONE);
        }

        // The observer is tied to the view lifecycle, so it stops with the view; each new value,
        // true or false, triggers a full adapter refresh.
        mViewModel.loadingState.observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            /**
             * Called when the data is changed.
             *
             * @param aBoolean The new data
             */
            @Override
            public void onChanged(Boolean aBoolean) {
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void onLaunchSuccess(@NonNull View view, @NonNull Bundle bundle, @Nullable Bundle savedInstanceState) {
        super.onLaunchSuccess(view, bundle, savedInstanceState);
        // Binds statistics under a fixed page name to the root view once the base launch has run.
        StatisticsBinder.bindPageStatistical(mPageFrameView.rootView, new AppStaticPageStat("lable_and_cate_page"));
    }

    @Override
    protected XXBookCategoryViewDelegate onCreatePageFrameViewDelegate(Context context) {
        return new XXBookCategoryViewDelegate(mContext);
    }

    @Override
    public void showProgress(@StringRes int resId){
        // Shows a progress dialog through the helper with the given string resource.
        ProgressDialogHelper.show(this, resId);
    }
}
