package com.qq.reader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The content of a popup menu over the read page.
 */
public class MenuPopupView extends FrameLayout {

    public MenuPopupView(Context context) {
        super(context);
    }

    public MenuPopupView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
