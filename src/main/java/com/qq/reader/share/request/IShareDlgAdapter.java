package com.qq.reader.share.request;

import android.view.View;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;

/**
 * Optional customisation of the share dialog. Getters marked Nullable may return null, and through
 * the parent interface it also gets the dialog callbacks.
 */
public interface IShareDlgAdapter extends IShareDlgCallback {

    /**
     * 分页分享的提供者
     */
    @Nullable
    public MultiPageProvider getMultiProvider();


    /**
     * 自定义的布局id
     */
    @LayoutRes
    @Nullable
    public Integer getDialogLayoutId();


    /**
     * 自定义提示区域
     */
    @Nullable
    public View getTipsView();


    /**
     * 点击事件所在的view
     */
    public int getOnClickView();


    /**
     * 与ShareWays并行的区域
     */
    public int getOtherViewGroup();


    /**
     * 分享框的类型
     */
    public int getShareUIType();
}
