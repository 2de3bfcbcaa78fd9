/*
 * A ConstraintLayout that restyles itself from theme attributes read out of its own XML
 * attributes. The constructor chain parses those attributes once and registers a receiver with the
 * ThemeManager singleton. Styling is applied each time the view is attached to a window, and again
 * whenever the receiver gets event type 1. Both paths go through applyTheme, which subclasses may
 * override.
 */
package com.qq.reader.module.readerui.view;

import android.content.Context;
import android.util.AttributeSet;

import com.qq.reader.module.readerui.theme.ThemeAttrHelper;
import com.qq.reader.module.readerui.theme.ThemeEventReceiver;
import com.qq.reader.module.readerui.theme.ThemeHelper;
import com.qq.reader.module.readerui.theme.ThemeManager;
import com.qq.reader.statistics.hook.view.HookConstraintLayout;
import com.ixlefen.skinengine.IThemeAble;

/**
 * 需要随主题变化的ConstraintLayout
 */
public class ThemeConstraintLayout extends HookConstraintLayout implements IThemeAble {
    /**
     * Kept in a field so that one receiver instance is registered. The lambda forwards to
     * onThemeEvent, which ignores the data argument and every event type other than 1.
     */
    private final ThemeEventReceiver themeReceiver = (eventType, data) -> onThemeEvent(eventType, data);
    /**
     * Parsed once in initTheme and read on every applyTheme.
     */
    private ThemeAttrHelper.ThemeAttr themeAttr;
    
    private void onThemeEvent(int eventType, ThemeManager.ThemeData data) {
        if (eventType == 1) {
            onThemeUpdated();
        }
    }

    public ThemeConstraintLayout(Context context) {
        // Code-created instances pass null attrs and default style 0 down to the three-argument
        // constructor, so initTheme runs exactly once.
        this(context, null);
    }

    public ThemeConstraintLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ThemeConstraintLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initTheme(attrs);
    }

    private void initTheme(AttributeSet attrs) {
        themeAttr = ThemeAttrHelper.fromAttributes(getContext(), attrs);
        // Registration happens at construction, so theme events can reach applyTheme before the
        // view is ever attached.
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

    /**************************************************************
     * protected method
     **************************************************************/

    protected void applyTheme() {
        try {
            // A failure here is printed and swallowed, so it never escapes from onAttachedToWindow
            // or the theme callback.
            ThemeHelper.applyToView(themeAttr, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
