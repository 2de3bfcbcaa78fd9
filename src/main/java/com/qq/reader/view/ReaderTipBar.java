package com.qq.reader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A bar of tips over the read page (one line of text with its action).
 */
public class ReaderTipBar extends LinearLayout {

    public ReaderTipBar(Context context) {
        super(context);
    }

    public ReaderTipBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
