/*
 * Reply-message list: sets the title for the prompt texts, passes replyCount to the view model as
 * its latest position, and starts the first load from onResume once.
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
import com.xx.reader.main.usercenter.mymsg.viewmodel.XXMyMsgReplyViewModel;

/**
 * @Description: 我的消息列表 回复数据
 */
public class XXMyMsgReplyFragment extends XXBaseMsgFragment<XXMyMsgViewDelegate, XXMyMsgReplyViewModel> implements DynamicPageIdProvider {


    public int getReplyCount() {
        return replyCount;
    }


    public void setReplyCount(int replyCount) {
        this.replyCount = replyCount;
    }

    /**
     * Read only in onLaunchSuccess, so setReplyCount must be called before the fragment launches;
     * unset it stays 0.
     */
    private int replyCount;

    @Override
    protected Class<XXMyMsgReplyViewModel> onCreatePageFrameViewModel(@NonNull Bundle savedInstanceState) {
        return XXMyMsgReplyViewModel.class;
    }

    @Override
    protected void onLaunchSuccess(@NonNull View root, @NonNull Bundle arguments, @Nullable Bundle savedInstanceState) {
        // Base onLaunchSuccess is not called, so its login check does not run; the same check
        // happens in onResume.
        title = "回复";
        mViewModel.setLatestPosition(replyCount);
    }

    @Override
    public String getDynamicPageId() {
        return "message_center_comment";
    }

    @Override
    public void onResume() {
        super.onResume();
        // hasDataLoaded is set by normalInit, so only resumes before the first load reach the
        // login check below.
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
