/*
 * Shows the role privilege page routed at /role/role_privilege. On launch it starts a load, wires
 * the back and empty-view buttons, and binds page statistics with the role id. onDataInit renders
 * each result: it either fills the list and hooks up the rule link, or switches to the empty view.
 * The role id, cbid and source come from the launch extras. A caller can set needRefreshWhenResume
 * so that the next resume reloads the page.
 */
package com.xx.reader.ugc.role.privilege;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.stat.spider.AppStaticUtils;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.pageframe.BasePageFrameFragment;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.StatisticsBinder;
import com.qq.reader.view.EmptyView;
import com.qq.reader.view.ProgressDialogHelper;
import com.xx.reader.ugc.role.privilege.bean.RolePrivilegeData;
import com.xx.reader.ugc.role.privilege.bean.XXRolePrivilegeBean;
import com.ixlefen.reader.zebra.loader.ObserverEntity;

@Route(path = "/role/role_privilege")
public class XXRolePrivilegeFragment extends BasePageFrameFragment<XXRolePrivilegeViewDelegate, XXRolePrivilegeViewModel> {
    private static final String TAG = "XXRolePrivilegeFragment";
    /**
     * Set from outside. IOnResume clears it before reloading, so one setting triggers exactly one
     * reload.
     */
    public boolean needRefreshWhenResume = false;

    @Override
    protected Class<XXRolePrivilegeViewModel> onCreatePageFrameViewModel(@NonNull Bundle arguments) {
        return XXRolePrivilegeViewModel.class;
    }

    @Override
    protected XXRolePrivilegeViewDelegate onCreatePageFrameViewDelegate(@NonNull Context context) {
        return new XXRolePrivilegeViewDelegate(context);
    }

    @Override
    protected void onLaunchSuccess(@NonNull View rootView, @NonNull Bundle arguments, @Nullable Bundle savedInstanceState) {
        Logger.d(TAG,"onLaunchSuccess: " );
        loadData(0);
        initClickListener();

        // Page exposure data carries pdid role_privilege_page, x2 "0", and x5 as a key-value JSON
        // holding role_id. If the set arrives null, nothing is added.
        StatisticsBinder.bindPageStatistical(mPageFrameView.rootView, set -> {
            if(set != null){
                set.put("pdid", "role_privilege_page");
                set.put("x2", "0");
                set.put("x5", AppStaticUtils.buildKeyValueJson("role_id",String.valueOf(getRoleId())));
            }
        });

    }

    private void initClickListener() {
        if (mPageFrameView.getLeftBackView() != null){
            mPageFrameView.getLeftBackView().setOnClickListener(view -> {
                StatisticsBinder.trackClick(view);
                // Finishing is skipped when the fragment has no activity, but both click trackers
                // still run.
                if (getActivity() != null)
                    getActivity().finish();
                EventTrackAgent.onClick(view);
            });
        }
        if (mPageFrameView.emptyView instanceof EmptyView){
            ((EmptyView) mPageFrameView.emptyView).setButtonClickListener(view -> {
                // Retrying from the empty view switches to the error view first, then calls
                // loadData(0) as on launch.
                mPageFrameView.showView(mPageFrameView.errorView);
                loadData(0);
                EventTrackAgent.onClick(view);
            });
        }
    }

    @Override
    public void IOnResume() {
        super.IOnResume();
        if (needRefreshWhenResume){
            needRefreshWhenResume = false;
            loadData(0);
        }
    }

    public long getCbid() {
        // Each getter falls back when extras are missing: cbid 0, from -1, roleId "". When extras
        // exist but lack the key, cbid still reads 0 and from still reads -1.
        return mLaunchParams.getExtras() != null ? mLaunchParams.getExtras().getLong("cbid") : 0;
    }

    public int getFrom() {
        return mLaunchParams.getExtras() != null ? mLaunchParams.getExtras().getInt("from",-1) : -1;
    }

    public String getRoleId() {
        return mLaunchParams.getExtras() != null ? mLaunchParams.getExtras().getString("roleId","") : "";
    }

    @Override
    public void onDataInit(@NonNull ObserverEntity observerEntity) {
        if (checkDataStatus(observerEntity)) {
            // The cast relies on checkDataStatus having passed. A null bean or null data skips
            // only the rule link, and the list is still filled.
            XXRolePrivilegeBean bean = (XXRolePrivilegeBean) observerEntity.zebra.getData();
            if (bean != null){
                RolePrivilegeData data = bean.getData();
                if (mPageFrameView.getRuleView() != null && data != null)
                    mPageFrameView.getRuleView().setOnClickListener(view -> {
                        try{
                            // Errors while opening the rule's qurl are logged and kept inside the
                            // click handler, and the click is tracked either way.
                            URLCenter.excuteURL(getActivity(), data.getRuleQurl());
                        } catch(Exception e){
                            Logger.e(TAG, "goto rule error: " + e);
                            e.printStackTrace();
                        }
                        EventTrackAgent.onClick(view);
                    });
            }
            mAdapter.setNewData(observerEntity.zebra.getViewBindItems());
            // Marks any load-more as finished, because the whole list has just been replaced.
            mAdapter.loadMoreComplete();
            mPageFrameView.showView(mPageFrameView.recyclerView);
        }else{
            mPageFrameView.showView(mPageFrameView.emptyView);
        }
    }

    @Override
    public void showProgress(@StringRes int resId) {
        ProgressDialogHelper.show(this, resId);
    }
}
