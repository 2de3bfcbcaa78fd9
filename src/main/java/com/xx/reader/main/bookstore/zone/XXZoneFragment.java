/*
 * Shows a bookstore zone page whose variant is the integer "type" from the launch extras. The type
 * picks the statistics page id and is added to every load request. A user config value can turn
 * load-more off. After the first page loads, the title bar shows the page title from the response.
 */
package com.xx.reader.main.bookstore.zone;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.qq.reader.appconfig.Config;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.pageframe.BasePageFrameFragment;
import com.qq.reader.pageframe.LaunchParams;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.StatisticsBinder;
import com.qq.reader.view.ProgressDialogHelper;
import com.xx.reader.main.bookstore.bean.DataRootBean;
import com.xx.reader.main.bookstore.bean.XXBookStoreResponseBean;
import com.ixlefen.reader.zebra.loader.ObserverEntity;

@Route(path = "/bookstore/zone")
public class XXZoneFragment extends BasePageFrameFragment<XXZoneViewDelegate, XXZoneViewModel> {

    private static final String TAG = "XXZoneFragment";
    /**
     * Zone variant; it stays 0 when no extras or no "type" key are given, and 0 matches none of
     * the checks below.
     */
    private int type;
    private String pdid;

    public boolean isZoneFree(){
        return type == 3;
    }
    public boolean isZoneFinish(){
        return type == 2;
    }
    public boolean isGuoPage(){
        return type == 8;
    }

    @Override
    protected XXZoneViewDelegate onCreatePageFrameViewDelegate(@NonNull Context context) {
        return new XXZoneViewDelegate(context);
    }

    @Override
    protected void onLaunchSuccess(@NonNull View view, @NonNull Bundle bundle, @Nullable Bundle savedInstanceState) {
        Logger.d(TAG, "onLaunchSuccess: ");
        LaunchParams launchParams = LaunchParams.parse(bundle);
        if (launchParams != null) {
            Bundle extras = launchParams.getExtras();
            if (extras != null) {
                type = extras.getInt("type");
            }
        }
        // The type is read first because loadData puts this.type into the request extras.
        loadData(0);
        initClickListener();
        bindStat();
    }

    private void bindStat(){
        // The three values are distinct, so the order of checks does not matter; for example, type
        // 8 gives "guo_page" and type 5 gives "story_page".
        if (isZoneFree()){
            pdid = "free_page";
        } else if (isZoneFinish()){
            pdid = "finish_page";
        } else if (isGuoPage()){
            pdid = "guo_page";
        } else {
            pdid = "story_page";
        }
        StatisticsBinder.bindPageStatistical(mPageFrameView.rootView, set -> {
            if (set != null) {
                set.put("pdid", pdid);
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
    protected Class<XXZoneViewModel> onCreatePageFrameViewModel(@NonNull Bundle bundle) {
        return XXZoneViewModel.class;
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
        // Uses this.type, the zone type, not the parameter of the same name, which is the load
        // type passed on to super.
        extra.putInt("type", this.type);
        super.loadData(type, extra);
    }

    @Override
    public void onLoadMoreRequested() {
        // A switch value of 0 stops paging: the adapter is told there is no more data and no next
        // page is requested. Any other value keeps the default load-more.
        if (Config.UserConfig.getLoadMoreSwitch(null) == 0){
            if (mAdapter != null) {
                mAdapter.loadMoreEnd();
            }
        } else {
            super.onLoadMoreRequested();
        }
    }

    @Override
    public void onDataInit(@NonNull ObserverEntity model) {
        // The list is handled by super first. The title is set only when the title view, the bean,
        // its data root and the cast to XXBookStoreResponseBean all succeed.
        super.onDataInit(model);
        if (mPageFrameView.getTitleText() != null){
            XXBookStoreResponseBean bean = (XXBookStoreResponseBean) model.zebra.getData();
            if (bean != null){
                DataRootBean data = bean.getData();
                if (data != null){
                    mPageFrameView.getTitleText().setText(data.getPageTitle());
                }
            }
        }
    }
}
