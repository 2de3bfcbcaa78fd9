package com.qq.reader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The content of a popup over the read page.
 */
public class ReaderPopup extends FrameLayout {

    public ReaderPopup(Context context) {
        super(context);
    }

    public ReaderPopup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
