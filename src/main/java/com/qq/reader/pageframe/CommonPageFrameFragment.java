/*
 * A routable generic list fragment whose ViewModel class comes from the launch parameters. It
 * keeps a page counter that starts at 1 and adds it as page_index to every load. The counter moves
 * on after each successful non-empty first load or appended page, and goes back to 1 on pull
 * refresh or retry. For example, opening sends page 1 and moves to 2; a load-more sends 2 and
 * moves to 3; an empty load-more leaves it at 3.
 */
package com.qq.reader.pageframe;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.qq.reader.pageframe.view.CommonPageFrameViewDelegate;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.StatisticsBinder;
import com.qq.reader.view.EmptyView;
import com.qq.reader.view.ProgressDialogHelper;
import com.ixlefen.reader.zebra.loader.ObserverEntity;
import com.ixlefen.reader.zebra.utils.CastUtils;

import org.jetbrains.annotations.NotNull;

@Route(path = "/book_store/common_fragment")
public class CommonPageFrameFragment<VM extends BasePageFrameViewModel, V extends CommonPageFrameViewDelegate>
        extends BasePageFrameFragment<V, VM> {

    public static final String KEY_PAGE_INDEX = "page_index";

    private int pageIndex = 1;

    public static int parsePageIndex(Bundle bundle) {
        // Returns -1 when the bundle has no page_index.
        return bundle.getInt("page_index", -1);
    }

    public void accentPageIndex(ObserverEntity observerEntity) {
        // Only a successful, non-empty result moves to the next page, so a failed page is asked
        // for again with the same index.
        if (checkDataStatus(observerEntity)) pageIndex++;
    }

    @Override
    protected Class<VM> onCreatePageFrameViewModel(@NonNull Bundle bundle) {
        // 一定需要启动传参 viewModelClass
        Class<?> viewModelClass = mLaunchParams.getViewModelClass();
        // With no ViewModel class the launch throws; onViewCreated catches this and shows the
        // empty view.
        if (viewModelClass == null) {
            throw new RuntimeException("启动通用 Fragment 时,需在 LaunchParams 中传递 viewModelClass!!!");
        }
        return CastUtils.cast(viewModelClass);
    }

    @Override
    protected V onCreatePageFrameViewDelegate(Context context) {
        return CastUtils.cast(new CommonPageFrameViewDelegate(mContext));
    }

    @Override
    public void loadData(int type, Bundle extra) {
        if (extra == null) extra = new Bundle();
        // Replaces any page_index the caller put in extra with the current counter.
        extra.putInt(KEY_PAGE_INDEX, pageIndex);
        super.loadData(type, extra);
    }

    private String pdid = "";
    private String x5 = "";

    @Override
    protected void onLaunchSuccess(@NonNull View view, @NonNull Bundle bundle, @Nullable Bundle savedInstanceState) {
        LaunchParams launchParams = LaunchParams.parse(mPageInfo);
        if (launchParams != null && launchParams.getExtras() != null) {
            Bundle extra = launchParams.getExtras();
            pdid = extra.getString("custom_second_page_pdid");
            x5 = extra.getString("custom_second_page_X5");
        }

        // 绑定通用统计事件
        if (!TextUtils.isEmpty(pdid)) {
            StatisticsBinder.bindPageStatistical(mPageFrameView.rootView, set -> {
                set.put("pdid", pdid);
                set.put("x5", x5);
                set.put("x2", "0");
            });
        }
        // 默认刷新
        loadData(0);

        EmptyView emptyView = (EmptyView) mPageFrameView.emptyView;
        // The retry button shows the error view, goes back to page 1 and loads again from the
        // start.
        emptyView.setButtonClickListener(v -> {
            mPageFrameView.showView(mPageFrameView.errorView);
            resetPageIndex();
            loadData(0);
            EventTrackAgent.onClick(v);
        });
    }

    public void resetPageIndex() {
        pageIndex = 1;
    }

    @Override
    public void onRefresh() {
        // The counter is reset before the refresh load, so the refresh asks for page 1.
        resetPageIndex();
        super.onRefresh();
    }

    @Override
    public void onDataInit(@NonNull @NotNull ObserverEntity observerEntity) {
        super.onDataInit(observerEntity);
        // Runs after the parent's handling. Both first loads and refreshes come through here, so a
        // refresh that returns data leaves the counter at 2.
        accentPageIndex(observerEntity);
    }

    @Override
    public void onDataAddMore(@NonNull @NotNull ObserverEntity observerEntity) {
        super.onDataAddMore(observerEntity);
        accentPageIndex(observerEntity);
    }

    @Override
    public void cancelLoadData() {
        super.cancelLoadData();
    }

    @Override
    public void onLoading() {
    }

    @Override
    public void showProgress(@StringRes int progressResId) {
        ProgressDialogHelper.show(this, progressResId);
    }
}
