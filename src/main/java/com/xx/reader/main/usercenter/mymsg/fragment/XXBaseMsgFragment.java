/*
 * Base fragment for the message lists that chooses, by login state, between a login prompt and
 * loading the first page, then puts load results into the list, the empty view or the
 * network-error view. A login broadcast reruns normalInit, and the title field fills the prompt
 * texts. Rows are removed by position from the view model's count LiveData, which is observed
 * once. Subclasses set title and start the first load from onResume, guarded by hasDataLoaded.
 */
package com.xx.reader.main.usercenter.mymsg.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.qq.reader.component.logger.Logger;
import com.qq.reader.login.client.api.define.LoginManager;
import com.qq.reader.pageframe.BasePageFrameFragment;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.view.EmptyView;
import com.qq.reader.view.ProgressDialogHelper;
import com.tencent.qmethod.pandoraex.monitor.ReceiverMonitor;
import com.xx.reader.main.usercenter.mymsg.XXMyMsgViewDelegate;
import com.xx.reader.main.usercenter.mymsg.viewmodel.XXBaseMyMsgViewModel;
import com.ixlefen.baseutil.YWObjectUtil;
import com.ixlefen.reader.zebra.loader.ObserverEntity;
import com.ixlefen.reader.zebra.utils.CastUtils;

/**
 * @Description: XX我的消息 基类
 */
public class XXBaseMsgFragment<V extends XXMyMsgViewDelegate, VM extends XXBaseMyMsgViewModel> extends BasePageFrameFragment<V, VM> {

    private static final String TAG = "XXBaseMsgFragment";

    private BroadcastReceiver loginReceiver;
    /**
     * Inserted into the empty-view texts; subclasses overwrite it in onLaunchSuccess, e.g. "点赞"
     * gives "登录后才可以查看点赞消息哦".
     */
    protected String title = "回复";
    //数据是否加载过
    protected boolean hasDataLoaded = false;
    // 删除计数只需观察一次
    private boolean countObserved = false;

    /**
     * Called with each value the view model's count LiveData emits, taken as the adapter position
     * of the row to remove.
     */
    private void deleteItem(int deletePosition) {
        Logger.i(TAG, "deleteItem index = " + deletePosition);
        mAdapter.remove(deletePosition);
    }

    @Override
    protected Class<VM> onCreatePageFrameViewModel(@NonNull Bundle savedInstanceState) {
        return CastUtils.cast(XXBaseMyMsgViewModel.class);
    }


    @Override
    protected void onLaunchSuccess(@NonNull View root, @NonNull Bundle arguments, @Nullable Bundle savedInstanceState) {
        // Without login nothing is loaded; the prompt waits for the login broadcast to call
        // normalInit.
        if (!LoginManager.isLogin()) {
            setupNotLoginState();
            return;
        }
        normalInit();
    }

    @Override
    protected V onCreatePageFrameViewDelegate(@NonNull Context context) {
        return CastUtils.cast(new XXMyMsgViewDelegate(mContext));
    }

    @Override
    public void showProgress(@StringRes int resId) {
        ProgressDialogHelper.show(this, resId);
    }

    private void setupNetErrorView() {
        EmptyView emptyView = YWObjectUtil.cast(((XXMyMsgViewDelegate) mPageFrameView).emptyView);
        if (emptyView != null) {
            emptyView.setViewType(4);
            emptyView.setContentText("网络不好,请检查网络设置");
            emptyView.setButtonText("重新加载");
            // Retry shows the loading view again and reloads from page 0, the same steps as
            // normalInit.
            emptyView.setButtonClickListener(v -> {
                ((XXMyMsgViewDelegate) mPageFrameView).showView(((XXMyMsgViewDelegate) mPageFrameView).errorView);
                loadData(0);
                EventTrackAgent.onClick(v);
            });
        }
    }

    public void normalInit() {
        ((XXMyMsgViewDelegate) mPageFrameView).showView(((XXMyMsgViewDelegate) mPageFrameView).errorView);
        loadData(0);
        // Set as soon as the request starts, not when data arrives, so later subclass onResume
        // calls do not start a second load.
        hasDataLoaded = true;
        setupNetErrorView();

        // normalInit can run again from the login broadcast; observing twice would remove two rows
        // for each emitted position.
        if (!countObserved) {
            countObserved = true;
            mViewModel.getCountLiveData().observe(this, this::deleteItem);
        }
    }

    /**
     * 设置未登陆状态
     */
    public void setupNotLoginState() {
        EmptyView emptyView = YWObjectUtil.cast(((XXMyMsgViewDelegate) mPageFrameView).emptyView);
        if (emptyView != null) {
            emptyView.setViewType(4);
            emptyView.setContentText("登录后才可以查看" + title + "消息哦");
            emptyView.setButtonText("登录");
            emptyView.setButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startLogin();
                    EventTrackAgent.onClick(v);
                }
            });
            // 登录广播只注册一次，避免重复初始化
            if (loginReceiver == null) {
                // After a successful login the list loads in place, without the user reopening the
                // page.
                loginReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        normalInit();
                    }
                };
                ReceiverMonitor.registerReceiver(requireContext(), loginReceiver, new IntentFilter("com.xx.reader" + ".loginok"));
            }
            ((XXMyMsgViewDelegate) mPageFrameView).showView(((XXMyMsgViewDelegate) mPageFrameView).emptyView);
        }
    }


    @Override
    public void onDataAddMore(@NonNull ObserverEntity entity) {
        // An empty page means no more data, so the footer shows its end state instead of appending
        // nothing.
        if (entity.isSuccess()) {
            if (entity.zebra.getViewBindItems() == null || entity.zebra.getViewBindItems().isEmpty()) {
                mAdapter.loadMoreEnd();
            } else {
                mAdapter.addData(entity.zebra.getViewBindItems());
                mAdapter.loadMoreComplete();
            }
        } else {
            // Steps the page number back so the counter is not left ahead of the rows shown after
            // a failed page.
            mViewModel.decrementPageNo();
            mAdapter.loadMoreFail();
        }
    }

    @Override
    public void onDataInit(@NonNull ObserverEntity entity) {
        // checkDataStatus from the page-frame base decides whether the first page has rows to
        // show; otherwise the empty view says why.
        if (checkDataStatus(entity)) {
            mAdapter.setNewData(entity.zebra.getViewBindItems());
            mAdapter.loadMoreComplete();
            ((XXMyMsgViewDelegate) mPageFrameView).showView(((XXMyMsgViewDelegate) mPageFrameView).recyclerView);
        } else {
            EmptyView emptyView = YWObjectUtil.cast(((XXMyMsgViewDelegate) mPageFrameView).emptyView);
            if (emptyView == null) {
                return;
            }

            // A successful but empty result shows "no messages yet" with the button text cleared,
            // while a failed one gets the network-error text and retry button.
            if (entity.isSuccess()) {
                emptyView.setViewType(4);
                emptyView.setContentTitle("暂时没有收到" + title + "消息哦");
                emptyView.setContentText("多多参与书友互动吧");
                emptyView.setButtonText("");
            } else {
                emptyView.setContentTitle("");
                setupNetErrorView();
            }
            ((XXMyMsgViewDelegate) mPageFrameView).showView(emptyView);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            // loginReceiver exists only if the not-logged-in path ran, so this may get a receiver
            // that was never registered; the catch keeps onDestroy from failing then.
            ReceiverMonitor.unregisterReceiver(requireContext(), loginReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
