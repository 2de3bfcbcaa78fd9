/*
 * Notification-message list: sets the title used in the prompt texts and, on its first resume,
 * shows the login prompt or starts the first load.
 */
package com.xx.reader.main.usercenter.mymsg.fragment;

import android.os.Bundle;

import com.qq.reader.statistics.data.model.DynamicPageIdProvider;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.qq.reader.login.client.api.define.LoginManager;
import com.qq.reader.view.ProgressDialogHelper;
import com.xx.reader.main.usercenter.mymsg.XXMyMsgViewDelegate;
import com.xx.reader.main.usercenter.mymsg.viewmodel.XXMyMsgNotificationViewModel;

/**
 * @Description: 我的消息列表 通知数据
 */
public class XXMyMsgNotificationFragment extends XXBaseMsgFragment<XXMyMsgViewDelegate, XXMyMsgNotificationViewModel> implements DynamicPageIdProvider {
    private static final String TAG = "XXMyMsgNotificationFragment";

    @Override
    protected Class<XXMyMsgNotificationViewModel> onCreatePageFrameViewModel(@NonNull Bundle savedInstanceState) {
        return XXMyMsgNotificationViewModel.class;
    }


    @Override
    protected void onLaunchSuccess(@NonNull View root, @NonNull Bundle arguments, @Nullable Bundle savedInstanceState) {
        // Unlike the like and reply lists, no latest position is passed to the view model, and
        // super is not called, so loading starts from onResume.
        title = "通知";
    }


    @Override
    public String getDynamicPageId() {
        return "message_center_notice";
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returns early once normalInit has run; until then each resume rechecks login, so a user
        // who logged in meanwhile gets the list on return.
        if (hasDataLoaded) {
            return;
        }
        if (!LoginManager.isLogin()) {
            setupNotLoginState();
        } else {
            normalInit();
        }
    }

    @Override
    public void showProgress(@StringRes int resId) {
        ProgressDialogHelper.show(this, resId);
    }
}
