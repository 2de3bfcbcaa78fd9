package com.qq.reader.view;

import android.view.View;

import com.qq.reader.statistics.hook.view.HookPopupWindow;

/**
 * The app's plain popup window: a content view of the given size, with the statistics page
 * binding of HookPopupWindow.
 */
public class BasePopupWindow extends HookPopupWindow {

    public BasePopupWindow(View contentView, int width, int height) {
        super(contentView, width, height);
    }
}
