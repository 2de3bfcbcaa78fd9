package com.qq.reader.view.popup;

import android.content.Context;

import com.xx.reader.ReaderApplication;

/**
 * 提示类弹窗，内部持有一个带箭头的 PopupWindowWithArrow
 */
public class TipsPopupWindowWithArrow {

    private PopupWindowWithArrow popup;

    private boolean tinted;

    public interface Style {
    }

    /**
     * Defaults to no tint.
     */
    public TipsPopupWindowWithArrow() {
        this(false);
    }

    /**
     * Always built on the application context; tinted also turns on the inner popup's tint.
     */
    public TipsPopupWindowWithArrow(boolean tinted) {
        Context context = ReaderApplication.getApplicationImp();
        this.tinted = tinted;
        popup = new PopupWindowWithArrow(context, tinted);
    }

}
