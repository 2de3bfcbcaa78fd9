/*
 * Runs the user center tab: loading goes through the page-frame base class, the list shows the
 * items from emptyItemBuilder until a response arrives, and onDataInit then syncs login state and
 * balances and swaps in the returned items. Reloads use loadData(1) and come from resume, login
 * and logout broadcasts, a local account broadcast, a click on the already active tab, and a
 * switch to the tab without init. Resume also marks the ad page visible, rechecks red tips, posts
 * the tab dialogs and schedules message 1, which refreshes advertisements when the network is up;
 * pause hides the ad page and stops ad flipping. Receivers are registered in onCreate and removed
 * in onDestroy. The avatar helper created in onLaunchSuccess receives activity and permission
 * results.
 */
package com.xx.reader.main.usercenter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.lifecycle.Observer;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.qq.reader.activity.MainActivity;
import com.qq.reader.appconfig.Config;
import com.qq.reader.common.protocol.Update;
import com.qq.reader.common.receiver.BaseBroadcastReceiver;
import com.qq.reader.common.stat.commstat.StatisticsManager;
import com.qq.reader.common.stat.spider.AppStaticPageStat;
import com.qq.reader.common.utils.ColorDrawableUtils;
import com.qq.reader.common.utils.Utility;
import com.qq.reader.common.view.nightmode.NightModeConfig;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.cservice.adv.AdvertisementHandle;
import com.qq.reader.cservice.adv.AdvertisementRedPointHandler;
import com.qq.reader.cservice.protocol.UserProtocolRedPointManger;
import com.qq.reader.login.client.api.define.LoginManager;
import com.qq.reader.login.client.api.model.LoginUser;
import com.qq.reader.pageframe.BasePageFrameFragment;
import com.qq.reader.plugin.SkinManager;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.StatisticsBinder;
import com.qq.reader.view.ProgressDialogHelper;
import com.qq.reader.view.ReaderToast;
import com.qq.reader.view.dialog.handler.MainTabDialogControl;
import com.qq.reader.view.dialog.handler.MainTabDialogHelper;
import com.tencent.qmethod.pandoraex.monitor.ReceiverMonitor;
import com.tencent.theme.ISkinnableActivityProcessor;
import com.xx.reader.R;
import com.xx.reader.common.stat.ServerLog;
import com.xx.reader.config.XXHostUserCenter;
import com.xx.reader.darkmode.DarkModeManager;
import com.xx.reader.main.IMainTabContainer;
import com.xx.reader.main.MainTabContainerUtil;
import com.xx.reader.main.usercenter.item.XXUserCenterAdvBindItem;
import com.xx.reader.main.usercenter.modifyinfo.ModifyAvatarHelper;
import com.xx.reader.main.usercenter.mymsg.entity.HasNewMsgResponse;
import com.xx.reader.setting.XXProfileSettingActivity;
import com.ixlefen.baseutil.YWResUtil;
import com.ixlefen.component.rdm.RDM;
import com.ixlefen.reader.zebra.BaseViewBindItem;
import com.ixlefen.reader.zebra.loader.ObserverEntity;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

@Route(
        path = "/main_page/user_center"
)
public class XXUserCenterFragment extends BasePageFrameFragment<XXUserCenterViewDelegate, XXUserCenterViewModel> implements IMainTabContainer,
        MainTabDialogControl {

    private static final String TAG = "UserCenterFragment";
    private SkinManager switchThemeTask = SkinManager.getInstance();

    /**
     * 处理修改头像时的页面返回结果与权限申请结果
     */
    private ModifyAvatarHelper modifyAvatarHelper;

    /**
     * Called from the night-mode button click; the dark-mode change is applied to the given
     * activity with a mask.
     */
    private void nightModeSwitch(Activity activity) {
        DarkModeManager.toggleDarkModeWithMask(activity);
    }

    /* -------------------------- Receiver -------------------------- */
    private final BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        // Runs for the two actions added in registerReceiver; it resets the list before the action
        // is checked, so even a broadcast with another action would leave only the
        // emptyItemBuilder items.
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.i(TAG, "loginReceiver onReceive. LoginManager.isLogin()=" + LoginManager.isLogin(), true);
            // Any login or logout broadcast resets the list to placeholders and then reloads it.
            mAdapter.setNewData(mViewModel.emptyItemBuilder());
            // These action strings must stay equal to the ones in the filter built by
            // registerReceiver, or the reload below is skipped.
            boolean isLogout = TextUtils.equals(intent.getAction(), "com.xx.reader.login.out");
            boolean isLogin = TextUtils.equals(intent.getAction(), "com.xx.reader.loginok");
            Logger.i(TAG, "loginReceiver onReceive. isLogout = " + isLogout + " isLogin = " + isLogin, true);
            // Reloads on any login or logout broadcast so the placeholders are replaced.
            if (isLogout || isLogin) {
                loadData(1);
            }
        }
    };

    /**
     * Called once from onLaunchSuccess; the observer is bound to this fragment's lifecycle, and
     * each change first sets the host red-dot flag and only then refreshes the ad red points.
     */
    private void observerNewMsg() {
        mViewModel.getNewMsgLiveData().observe(this, new Observer<HasNewMsgResponse>() {
            @Override
            public void onChanged(HasNewMsgResponse response) {
                // A null response counts as no new message, so the red dot is cleared.
                boolean hasNew = response != null && response.isHasNew();
                XXHostUserCenter.INSTANCE.setNewMessageRedDot(hasNew);
                AdvertisementRedPointHandler.refresh();
            }
        });
    }

    /**
     * The && binds tighter than ||, so the tip shows when the server update config is set and the
     * update flag is on, or whenever the user protocol has a red point on its own; otherwise it is
     * hidden. Does nothing if the delegate has no tip view.
     */
    private void refreshRedTip() {
        if (mPageFrameView.getSettingRedTipIv() == null) {
            return;
        }

        if (Update.isServerConfigSet(getActivity()) && Config.showUpdateRedTip
                || UserProtocolRedPointManger.getInstance(getActivity()).hasRedPoint()) {
            mPageFrameView.getSettingRedTipIv().setVisibility(View.VISIBLE);
        } else {
            mPageFrameView.getSettingRedTipIv().setVisibility(View.GONE);
        }
    }

    /**
     * Day icon in night mode, night icon otherwise; both the night-mode and setting icons are
     * tinted with the theme's primary text color, falling back to 0 if the attribute is missing,
     * and the background is updated last. Called from initUI and after a theme change.
     */
    private void refreshViews() {
        if (mPageFrameView.getNightModeBtn() != null) {
            mPageFrameView.getNightModeBtn().setImageResource(NightModeConfig.isNightMode(mContext) ? R.drawable.xx_profile_day_icon
                    : R.drawable.xx_profile_night_icon);
            TypedArray text = mContext.obtainStyledAttributes(new int[] {android.R.attr.textColorPrimary});
            ColorDrawableUtils.tintDrawables(text.getColor(0, 0), mPageFrameView.getNightModeBtn().getDrawable(), mPageFrameView.getSettingBtn().getDrawable());
            // The TypedArray must be returned with recycle once the color has been read, and must
            // not be used after this.
            text.recycle();
        }
        mPageFrameView.updateBackground();
    }

    /**
     * Called from onCreate and skipped without an activity. The login receiver goes on the
     * activity, and the account receiver goes on the local broadcast manager. An exception is
     * printed and swallowed; if the first registration throws, registerCommonReceiver never runs
     * and mCommonReceiver stays null.
     */
    private void registerReceiver() {
        if (getActivity() == null) {
            return;
        }
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.xx.reader.loginok");
            filter.addAction("com.xx.reader.login.out");
            ReceiverMonitor.registerReceiver(getActivity(), loginReceiver, filter);
            registerCommonReceiver();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs after each successful load in onDataInit, giving the view model a new observer that
     * wraps this fragment; onDestroy passes null to drop it.
     */
    private void safeConfigUploadAvatar() {
        XXUserCenterFragment uploadFragment = this;
        mViewModel.setUploadAvatarObserver(new AvatarUploadFragmentObserver(uploadFragment));
    }

    /**
     * With CLEAR_TOP, if the settings activity is already in the task, the activities above it are
     * closed instead of another copy being stacked on top.
     */
    private void toProfileSetting(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, XXProfileSettingActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    /**
     * Counterpart of registerReceiver, called from onDestroy. Both removals share one try block,
     * so if the first throws the second is skipped and only the message is logged.
     */
    private void unregisterReceiver() {
        if (getActivity() != null) {
            try {
                ReceiverMonitor.unregisterReceiver(getActivity(), loginReceiver);
                ReceiverMonitor.unregisterReceiver(LocalBroadcastManager.getInstance(getActivity()), mCommonReceiver);
            } catch (Exception e) {
                Logger.e(TAG, "onActivityFinish | error = " + e.getMessage());
            }
        }
    }

    /**
     * The visibility flag for ad page 2 is cleared here and set again in IOnResume. The loop walks
     * a copy of the adapter list, so changes to that list while items stop flipping don't disturb
     * the iteration.
     */
    @Override
    public void IOnPause() {
        super.IOnPause();
        AdvertisementHandle.setPageVisible(2, false);
        for (BaseViewBindItem item : new ArrayList<>(mAdapter.getData())) {
            if (item instanceof XXUserCenterAdvBindItem) {
                ((XXUserCenterAdvBindItem) item).stopAdvFlipping();
            }
        }
    }

    /**
     * Returns early until the adapter and handler exist. Otherwise it reloads, rebinds items,
     * refreshes the user center tab's ad red point and the settings tip, and marks ad page 2
     * visible.
     */
    @Override
    public void IOnResume() {
        super.IOnResume();
        if (mAdapter == null || mHandler == null) return;

        loadData(1);
        mAdapter.notifyDataSetChanged();
        AdvertisementRedPointHandler.refreshRedPoint("usercenter_tab");
        refreshRedTip();
        AdvertisementHandle.setPageVisible(2, true);
        // Posting defers the dialogs to a later pass of the message loop, after the resume work
        // above; getActivity() is read only when the runnable runs.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                show4TabDialog(getActivity());
            }
        });
        // Handled by case 1 in handleMessageImp about 1.5 seconds later, which refreshes
        // advertisements only if the network is available then.
        mHandler.sendEmptyMessageDelayed(1, 1500);
    }

    /**
     * Set in registerCommonReceiver; if that never ran, unregisterReceiver gets null and its catch
     * block handles any exception.
     */
    private BroadcastReceiver mCommonReceiver;

    /**
     * Registered on the app-local broadcast manager rather than the activity, so only broadcasts
     * sent through LocalBroadcastManager reach it. The account action reloads the page with
     * loadData(1). It runs inside registerReceiver's try block.
     */
    private void registerCommonReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.xx.reader.main.my.account");
        mCommonReceiver = new BaseBroadcastReceiver() {
            @Override
            public void onReceiveBroadcast(Context context, Intent intent) {
                // A null intent is ignored.
                if (intent == null) return;
                String action = intent.getAction();
                intent.getExtras();
                if (TextUtils.equals(action, "com.xx.reader.main.my.account")) {
                    loadData(1);
                    Logger.d("ADCloseAction", "MAIN_HOST_REFRESH_ACCOUNT_INFO");
                }
            }
        };
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mCommonReceiver, filter);
    }

    /**
     * Nothing runs before a theme change. Afterwards all adapter items are rebound and
     * refreshViews reapplies the icons, tints and background for the new theme.
     */
    @Override
    protected ISkinnableActivityProcessor.Callback createThemeChangeCallBack() {
        return new ISkinnableActivityProcessor.Callback() {
            @Override
            public void onPreThemeChanged() {

            }

            @Override
            public void onPostThemeChanged() {
                mAdapter.notifyDataSetChanged();
                refreshViews();
            }
        };
    }

    /**
     * The base class builds the view model from this class; the saved state bundle isn't read
     * here.
     */
    @Override
    protected Class<XXUserCenterViewModel> onCreatePageFrameViewModel(@NonNull @NotNull Bundle savedInstanceState) {
        return XXUserCenterViewModel.class;
    }

    @Override
    protected XXUserCenterViewDelegate onCreatePageFrameViewDelegate(Context context) {
        return new XXUserCenterViewDelegate(getContext());
    }

    /**
     * The initial load passes 0, while every later reload in this class passes 1. The
     * emptyItemBuilder items fill the list while the load runs, and onDataInit replaces them. The
     * avatar helper must be created here before onActivityResult or onRequestPermissionsResult can
     * run without a null helper.
     */
    @Override
    protected void onLaunchSuccess(@NonNull @NotNull View mView, @NonNull @NotNull Bundle bundle, @Nullable @org.jetbrains.annotations.Nullable Bundle savedInstanceState) {
        StatisticsBinder.bindPageStatistical(mPageFrameView.rootView, new AppStaticPageStat("my_page"));
        loadData(0);
        mAdapter.setNewData(mViewModel.emptyItemBuilder());
        mPageFrameView.showView(mPageFrameView.recyclerView);
        modifyAvatarHelper = new ModifyAvatarHelper(requireActivity());

        observerNewMsg();
    }

    /**
     * Receivers are registered here, before the view is built, so login broadcasts arriving early
     * still reach loginReceiver; onDestroy removes them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerReceiver();
    }

    /**
     * Message 1 is consumed even when offline; any other message goes to the base class.
     */
    @Override
    protected boolean handleMessageImp(Message msg) {
        switch (msg.what) {
            // IOnResume 延迟发送：网络可用时刷新广告数据
            case 1:
                if (Utility.isNetworkAvailable(getApplicationContext())) {
                    AdvertisementHandle.getInstance(getApplicationContext()).refreshAdvertisements();
                }
                return true;
            default:
                return super.handleMessageImp(msg);

        }
    }

    /**
     * Load-more is turned off because the page is a fixed list. The night-mode and setting buttons
     * are wired only if the delegate provides them, and refreshViews at the end sets their icons
     * and tints.
     */
    @Override
    protected void initUI() {
        super.initUI();
        mAdapter.setEnableLoadMore(false);

        if (mPageFrameView.getNightModeBtn() != null) {
            mPageFrameView.getNightModeBtn().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    nightModeSwitch(getActivity());
                    EventTrackAgent.onClick(v);
                }
            });

            mPageFrameView.getNightModeBtn().setOnLongClickListener(v -> {
                // A long press switches dark mode to follow the system setting instead of toggling
                // it, and a toast confirms the change.
                DarkModeManager.setFollowSystem(true);
                ReaderToast.makeTextWithMessage(getActivity(), "已开启深色模式跟随系统", 0).show();
                // Returning true consumes the long press, so no click is delivered after it.
                return true;
            });
        }

        if (mPageFrameView.getSettingBtn() != null) {
            mPageFrameView.getSettingBtn().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toProfileSetting(getActivity());
                    EventTrackAgent.onClick(v);
                }
            });
            mPageFrameView.getSettingBtn().setOnLongClickListener(v -> {
                // A long press on settings sends feedback through the fragment's handler instead
                // of opening settings.
                FeedBackUtil.sendFeedback(getHandler(), getActivity());
                return true;
            });
        }

        refreshViews();
    }

    /**
     * Passes null to drop the observer set by safeConfigUploadAvatar once the fragment is
     * destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver();
        mViewModel.setUploadAvatarObserver(null);
    }

    @Override
    public void showProgress(@StringRes int resId) {
        ProgressDialogHelper.show(this, resId);
    }

    /**
     * The base class runs first; modifyAvatarHelper is assigned in onLaunchSuccess, so a result
     * delivered before that would hit a null helper.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        this.modifyAvatarHelper.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Items are applied only when the load succeeded with a non-empty item list; otherwise just a
     * failure is logged. With code 0 and a local login, a server isLogin of 0 logs the user out,
     * for example logged in locally with isLogin 0 leads to logout(-1). Any other value, including
     * null, copies free balance and balance onto the login user. In every case the refresh spinner
     * stops and the red tip is rechecked.
     */
    @Override
    public void onDataInit(ObserverEntity entity) {
        Logger.i(TAG, "onDataInit :  invoked." + LoginManager.isLogin(), true);
        XXUserCenterNetResponse response = (XXUserCenterNetResponse) entity.zebra.getData();
        if (entity.isSuccess() && entity.zebra.getViewBindItems() != null && !entity.zebra.getViewBindItems().isEmpty()) {
            if (response != null && response.getCode() == 0) {
                Logger.d(TAG, "onDataInit : " + entity.zebra.getData(), true);
                Logger.d(TAG, "onDataInit : " + "LoginManager.isLogin() " + LoginManager.isLogin(), true);
                if (LoginManager.isLogin()) {
                    Integer isLogin = response.getData().isLogin();
                    if (isLogin != null && isLogin == 0) {
                        LoginManager.logout(-1);
                    } else {
                        LoginUser user = LoginManager.getLoginUser();
                        user.setFreeBalance(response.getData().getRecharge().getFreeBalance());
                        user.setBalance(response.getData().getRecharge().getBalance());
                    }
                }
            }
            // Reached even when the response is null or its code is nonzero, as long as items were
            // returned.
            mAdapter.setNewData(entity.zebra.getViewBindItems());
            mAdapter.loadMoreEnd();
            safeConfigUploadAvatar();
        } else {
            Logger.d(TAG, "onDataInit :  fail", true);
        }

        mPageFrameView.swipeRefreshLayout.setRefreshing(false);
        refreshRedTip();
    }

    /**
     * Back reports the same exit to three stat channels, then switches to the bookstand_tab tab
     * and consumes the key. The host activity must be a MainActivity or the cast throws. Other
     * keys return false so the caller handles them.
     */
    public boolean onKeyDown(int keyCode, @NotNull KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ServerLog.report(106, 2);
            RDM.stat("event_C107", null, getContext());
            StatisticsManager.getInstance().onEvent("event_C107", null);
            if (getActivity() != null) ((MainActivity) getActivity()).goOtherTabWithOutUser("bookstand_tab");
            return true;
        } else {
            return false;
        }
    }

    /**
     * Switching to the tab without init does the same reload as resume.
     */
    public void onNoInitSwitchCurrentMainTab() {
        loadData(1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Like onActivityResult, this needs the helper created in onLaunchSuccess.
        this.modifyAvatarHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * A click on the already active tab shows the pull-to-refresh spinner and reloads, and
     * onDataInit turns the spinner off. Does nothing until the delegate and its refresh layout
     * exist.
     */
    public void onSameMainTabTabClick() {
        if (mPageFrameView == null) {
            return;
        }
        if (mPageFrameView.swipeRefreshLayout == null) {
            return;
        }
        mPageFrameView.swipeRefreshLayout.setRefreshing(true);
        loadData(1);
    }

    public void onTabClicked(Bundle data) {
        MainTabContainerUtil.onCreate(this, data);
    }

    /* -------------------------- MainTabDialogControl -------------------------- */
    @Override
    public int[] getSupportDialogOrder() {
        // Returns the field array itself, so writes by a caller would change the order seen by
        // later calls.
        return supportDialogOrder;
    }

    /**
     * Dialog types this tab supports, listed in the order exposed through getSupportDialogOrder.
     */
    private int[] supportDialogOrder = {
            131072,
            131074,
            131073
    };

    /**
     * Not an override: the untyped form that IOnResume posts, passing this control to the helper
     * to show its tab dialogs.
     */
    public void show4TabDialog(Activity activity) {
        MainTabDialogHelper.showTabDialogs(this, activity);
    }

    /**
     * Typed form from MainTabDialogControl, showing only the dialog of the requested type for this
     * control.
     */
    @Override
    public void show4TabDialog(Activity activity, int type) {
        MainTabDialogHelper.showTabDialogOfType(this, activity, type);
    }

    /**
     * Fixed dialog type that identifies this tab to the dialog control.
     */
    @Override
    public int getSupportDialogType() {
        return 131075;
    }


}
