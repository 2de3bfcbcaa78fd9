package com.qq.reader.share.request;

import android.view.View;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;

/**
 * Optional customisation of the share dialog. Getters marked Nullable may return null, and through
 * the parent interface it also gets the dialog callbacks. An adapter overrides only what it changes.
 */
public interface IShareDlgAdapter extends IShareDlgCallback {

    /**
     * 分页分享的提供者
     */
    @Nullable
    public default MultiPageProvider getMultiProvider() {
        return null;
    }


    /**
     * 自定义的布局id
     */
    @LayoutRes
    @Nullable
    public default Integer getDialogLayoutId() {
        return null;
    }


    /**
     * 自定义提示区域
     */
    @Nullable
    public default View getTipsView() {
        return null;
    }


    /**
     * 点击事件所在的view
     */
    public default int getOnClickView() {
        return 0;
    }


    /**
     * 与ShareWays并行的区域
     */
    public default int getOtherViewGroup() {
        return 0;
    }


    /**
     * 分享框的类型
     */
    public default int getShareUIType() {
        return 0;
    }
}
