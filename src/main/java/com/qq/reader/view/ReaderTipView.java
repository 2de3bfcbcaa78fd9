package com.qq.reader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A tip shown over the read page (such as the listening tip next to the menu's jump button).
 */
public class ReaderTipView extends FrameLayout {

    public ReaderTipView(Context context) {
        super(context);
    }

    public ReaderTipView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
