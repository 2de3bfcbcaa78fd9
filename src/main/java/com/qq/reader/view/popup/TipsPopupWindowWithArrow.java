/*
 * Shows a plain text tip inside a PopupWindowWithArrow built on the application context. The int
 * constructor maps style 1 to tinted and any other value to untinted. show builds a padded
 * TextView and places the popup at the anchor with zero margins.
 */
package com.qq.reader.view.popup;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.xx.reader.ReaderApplication;

/**
 * 提示类弹窗，内部持有一个带箭头的 PopupWindowWithArrow
 */
public class TipsPopupWindowWithArrow {

    private PopupWindowWithArrow popup;

    private boolean tinted;

    public interface Style {
    }

    public TipsPopupWindowWithArrow() {
        this(false);
    }

    public TipsPopupWindowWithArrow(boolean tinted) {
        Context context = ReaderApplication.getApplicationImp();
        this.tinted = tinted;
        popup = new PopupWindowWithArrow(context, tinted);
    }

    /** A style (1: tinted). */
    public TipsPopupWindowWithArrow(int style) {
        this(style == 1);
    }

    /** Shows the text in the popup, its arrow at the anchor. */
    public void show(View anchor, String text) {
        TextView content = new TextView(anchor.getContext());
        content.setText(text);
        // Padding is in raw pixels, not dp.
        content.setPadding(24, 16, 24, 16);
        // setContent adds a view only when the container is empty, so a second show on the same
        // instance keeps the first text.
        popup.setContent(content);
        popup.show(anchor, 0, 0);
    }

}
