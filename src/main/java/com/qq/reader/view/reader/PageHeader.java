package com.qq.reader.view.reader;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The strip above the text of the read page (chapter title line), laid out by the page footer
 * together with the footer and the fixed bottom view.
 */
public class PageHeader extends FrameLayout {

    public PageHeader(Context context) {
        super(context);
    }

    public PageHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
