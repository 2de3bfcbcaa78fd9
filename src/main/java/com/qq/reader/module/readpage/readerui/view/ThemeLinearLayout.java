/*
 * A LinearLayout that themes itself from its XML theme attributes, both on attach to a window and
 * whenever ThemeManager reports a theme change. Subclasses can reach the attributes and the apply
 * step.
 */
package com.qq.reader.module.readpage.readerui.view;

import android.content.Context;
import android.util.AttributeSet;

import com.qq.reader.module.readpage.readerui.theme.ReaderUiListener;
import com.qq.reader.module.readpage.readerui.theme.ThemeApplier;
import com.qq.reader.module.readpage.readerui.theme.ThemeAttrs;
import com.qq.reader.module.readpage.readerui.theme.ThemeManager;
import com.qq.reader.statistics.hook.view.HookLinearLayout;
import com.ixlefen.skinengine.SkinnableView;

public class ThemeLinearLayout extends HookLinearLayout implements SkinnableView {

    /**
     * Protected so that subclasses can read or change the attributes before calling applyTheme.
     */
    protected ThemeAttrs.ThemeAttrSet themeAttrs;
    private final ReaderUiListener themeListener = ((eventType, data) -> {
        // 1: theme changed
        if (eventType == 1) {
            onThemeChanged();
        }
    });

    public ThemeLinearLayout(Context context) {
        // The shorter constructors chain down to the three-argument one, so the theme is set up in
        // one place only.
        this(context,null);
    }

    public ThemeLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ThemeLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initTheme(attrs);
    }

    private void initTheme(AttributeSet attrs) {
        themeAttrs = ThemeAttrs.obtain(getContext(), attrs);
        ThemeManager.getInstance().addListener(themeListener);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        applyTheme();
    }

    private void onThemeChanged() {
        applyTheme();
    }

    /**
     * Subclasses may override this to theme extra children; an exception from ThemeApplier is
     * printed rather than thrown into layout or listener code.
     */
    protected void applyTheme() {
        try {
            ThemeApplier.apply(themeAttrs, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
