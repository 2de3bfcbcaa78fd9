/*
 * Relative layout that parses theme attributes at construction and applies them through
 * ThemeHelper.applyToView each time it is attached to a window. Unlike the linear layout, both the
 * attribute field and applyTheme are private, so attaching is the only trigger.
 */
package com.qq.reader.module.readerui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.qq.reader.module.readerui.theme.ThemeAttrHelper;
import com.qq.reader.module.readerui.theme.ThemeHelper;
import com.qq.reader.statistics.hook.view.HookRelativeLayout;
import com.ixlefen.skinengine.IThemeAble;

/**
 * 专门用于主题的RelativeLayout子类，不要继承这个类再派生《修改主题配色方法》！！！
 * 这类用于主题装修的控件有专门的属性结构api，继承后可能导致无法达到预期的主题装修效果！
 * 修改主题配色方案参考{@link #themeAttr},当有必要调整其他控件的主题配色方案依照同样的方法。
 */
public class ThemeRelativeLayout extends HookRelativeLayout implements IThemeAble {

    private ThemeAttrHelper.ThemeAttr themeAttr;

    public ThemeRelativeLayout(Context context) {
        this(context, null);
    }

    public ThemeRelativeLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ThemeRelativeLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Runs after super, because parsing needs getContext; the one- and two-argument
        // constructors both chain into this one.
        init(attrs);
    }

    @SuppressLint("CustomViewStyleable")
    private void init(@Nullable AttributeSet attrs) {
        themeAttr = ThemeAttrHelper.fromAttributes(getContext(), attrs);
    }

    private void applyTheme() {
        try {
            // Exceptions are printed and dropped, so a bad attribute set only skips theming.
            ThemeHelper.applyToView(themeAttr, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Reapplied on each attach rather than once, so reattaching refreshes colors.
        applyTheme();
    }
}
