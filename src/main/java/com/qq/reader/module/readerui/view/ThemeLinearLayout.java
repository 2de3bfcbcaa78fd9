/*
 * Linear layout that parses theme attributes at construction and applies them with
 * ThemeHelper.applyToView on every attach to a window. The attribute field and applyTheme are
 * protected, so subclasses can change the attributes and reapply.
 */
package com.qq.reader.module.readerui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.qq.reader.module.readerui.theme.ThemeAttrHelper;
import com.qq.reader.module.readerui.theme.ThemeHelper;
import com.qq.reader.statistics.hook.view.HookLinearLayout;
import com.ixlefen.skinengine.IThemeAble;

public class ThemeLinearLayout extends HookLinearLayout implements IThemeAble {

    protected ThemeAttrHelper.ThemeAttr themeAttr;

    public ThemeLinearLayout(Context context) {
        this(context, null);
    }

    public ThemeLinearLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ThemeLinearLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // All constructors end here, so themeAttr is set before any attach.
        initThemeAttr(attrs);
    }

    @SuppressLint("CustomViewStyleable")
    private void initThemeAttr(@Nullable AttributeSet attrs) {
        themeAttr = ThemeAttrHelper.fromAttributes(getContext(), attrs);
    }

    protected void applyTheme() {
        try {
            // Any exception is printed and swallowed, so a theming failure leaves the layout
            // unstyled instead of crashing.
            ThemeHelper.applyToView(themeAttr, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        applyTheme();
    }
}
