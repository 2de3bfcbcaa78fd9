/*
 * Like-message list: sets the title used in the prompt texts, passes likeCount to the view model
 * as its latest position, and starts the first load from onResume.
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
import com.xx.reader.main.usercenter.mymsg.viewmodel.XXMyMsgLikeViewModel;

/**
 * @Description: 我的消息列表 点赞数据
 */
public class XXMyMsgLikeFragment extends XXBaseMsgFragment<XXMyMsgViewDelegate, XXMyMsgLikeViewModel> implements DynamicPageIdProvider {

    public int getLikeCount() {
        return likeCount;
    }


    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    /**
     * Must be set through setLikeCount before onLaunchSuccess runs, because that is when it is
     * handed to the view model; unset it stays 0.
     */
    private int likeCount;

    @Override
    protected Class<XXMyMsgLikeViewModel> onCreatePageFrameViewModel(@NonNull Bundle savedInstanceState) {
        return XXMyMsgLikeViewModel.class;
    }

    @Override
    protected void onLaunchSuccess(@NonNull View root, @NonNull Bundle arguments, @Nullable Bundle savedInstanceState) {
        // super is not called, so the base login check is skipped here and onResume does the login
        // check and first load instead.
        title = "点赞";
        mViewModel.setLatestPosition(likeCount);
    }

    @Override
    public String getDynamicPageId() {
        return "message_center_likes";
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume after the first load returns early; the flag is set inside normalInit.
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
