/*
 * Theme-aware text view that replaces its typeface right after construction, whichever of the
 * three constructors is used. The font is the one Utility.getTypeface returns for the key "101".
 */
package com.xx.reader.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.qq.reader.common.utils.Utility;
import com.qq.reader.module.readerui.view.ThemeTextView;

/**
 * reader字体ThemeTextView
 * <pre>
 * 创建时使用自定义字体设置typeface
 * </pre>
 */
public class ReaderPageHanYiThemeTextView extends ThemeTextView {

    /**
     * Called at the end of every constructor, after the super constructor has run, so any typeface
     * applied there is replaced.
     */
    private void applyTypeface() {
        setTypeface(Utility.getTypeface("101",true));
    }

    public ReaderPageHanYiThemeTextView(Context context) {
        super(context);
        applyTypeface();
    }

    public ReaderPageHanYiThemeTextView(Context context,
                                        @Nullable @org.jetbrains.annotations.Nullable AttributeSet attrs) {
        super(context, attrs);
        applyTypeface();
    }

    public ReaderPageHanYiThemeTextView(Context context,
                                        @Nullable @org.jetbrains.annotations.Nullable AttributeSet attrs,
                                        int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyTypeface();
    }
}
