package com.qq.reader.share.request;

import android.view.View;
import android.view.Window;

/**
 * 分享dialog
 */
public interface IShareDialog {

    /**
     * 展示dialog
     */
    void show();

    /**
     * 关闭dialog
     */
    void dismiss();

    /**
     * 设置是否启用夜间遮罩
     */
    void setEnableNightMask(boolean enable);

    /**
     * 自定义区域
     */
    View getCustomizeViewGroup();

    /**
     * 分享载体区域（如: 好友，朋友圈）
     */
    View getShareWaysView();

    /**
     * 可点击的交互区域
     */
    View getClickableArea();

    /**
     * 当前分享载体的位置
     */
    public int getCurPagePos();

    /**
     * 分享dialog的window
     */
    Window getDialogWindow();
}
