/*
 * A ProgressBar that restyles itself from theme attributes parsed from its XML attributes at
 * construction. The constructor also registers a receiver with the ThemeManager singleton.
 * applyTheme runs on every attach to a window and on each theme event of type 1.
 */
package com.qq.reader.module.readerui.view;

import android.content.Context;
import android.util.AttributeSet;

import com.qq.reader.module.readerui.theme.ThemeAttrHelper;
import com.qq.reader.module.readerui.theme.ThemeEventReceiver;
import com.qq.reader.module.readerui.theme.ThemeHelper;
import com.qq.reader.module.readerui.theme.ThemeManager;
import com.qq.reader.statistics.hook.view.HookProgressBar;
import com.ixlefen.skinengine.IThemeAble;

/**
 * 需要随主题变化的progressBar
 */
public final class ThemeProgressBar extends HookProgressBar implements IThemeAble {
    /**
     * A single stored receiver instance. Events with a type other than 1 are ignored, and so is
     * the data.
     */
    private final ThemeEventReceiver themeReceiver = (eventType, data) -> onThemeEvent(eventType, data);
    private ThemeAttrHelper.ThemeAttr themeAttr;
    
    private void onThemeEvent(int eventType, ThemeManager.ThemeData data) {
        if (eventType == 1) {
            onThemeUpdated();
        }
    }

    public ThemeProgressBar(Context context) {
        // Shorter constructors pass null attrs and style 0 down, so initTheme runs once per
        // instance.
        this(context, null);
    }

    public ThemeProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ThemeProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initTheme(attrs);
    }

    private void initTheme(AttributeSet attrs) {
        themeAttr = ThemeAttrHelper.fromAttributes(getContext(), attrs);
        // Registered at construction, so updates can arrive while the bar is detached.
        ThemeManager.getInstance().registerReceiver(themeReceiver);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        applyTheme();
    }

    /**************************************************************
     * private method
     **************************************************************/

    private void onThemeUpdated() {
        applyTheme();
    }

    private void applyTheme() {
        try {
            // Exceptions are printed and swallowed, so theming never breaks attach or event
            // delivery.
            ThemeHelper.applyToView(themeAttr, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
