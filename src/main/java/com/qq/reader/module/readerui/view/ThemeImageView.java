/*
 * Image view that reads its theme attributes from XML once at construction and reapplies them
 * through ThemeHelper.applyToImageView on every attach to a window. applyTheme is public as well,
 * and it prints and swallows any exception thrown while applying.
 */
package com.qq.reader.module.readerui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.qq.reader.module.readerui.theme.ThemeAttrHelper;
import com.qq.reader.module.readerui.theme.ThemeHelper;
import com.qq.reader.statistics.hook.view.HookImageView;
import com.ixlefen.skinengine.IThemeAble;

/**
 * 专门用于主题的ImageView子类，不要继承这个类再派生《修改主题配色方法》！！！
 * 这类用于主题装修的控件有专门的属性结构api，继承后可能导致无法达到预期的主题装修效果！
 * 修改主题配色方案参考{@link #themeAttr},当有必要调整其他控件的主题配色方案依照同样的方法。
 */
public final class ThemeImageView extends HookImageView implements IThemeAble {

    private ThemeAttrHelper.ThemeAttr themeAttr;

    public ThemeImageView(Context context) {
        this(context, null);
    }

    public ThemeImageView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ThemeImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The shorter constructors chain here, so every construction path parses the theme
        // attributes, after super so getContext is valid.
        initThemeAttr(attrs);
    }

    @SuppressLint("CustomViewStyleable")
    private void initThemeAttr(@Nullable AttributeSet attrs) {
        themeAttr = ThemeAttrHelper.fromAttributes(getContext(), attrs);
    }

    public void applyTheme() {
        try {
            ThemeHelper.applyToImageView(themeAttr, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Runs after super on each attach, so a theme changed while detached is picked up when the
        // view returns.
        applyTheme();
    }
}
