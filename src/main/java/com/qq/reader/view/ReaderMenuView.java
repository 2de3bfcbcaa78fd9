package com.qq.reader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A custom view that a {@link PageDialog.MenuViewProvider} may give for one of the read menu's
 * items, shown in place of the item's own panel.
 */
public class ReaderMenuView extends FrameLayout {

    public ReaderMenuView(Context context) {
        super(context);
    }

    public ReaderMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
