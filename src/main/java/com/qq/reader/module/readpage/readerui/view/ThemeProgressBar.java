/*
 * A progress bar that takes its theme attributes from XML. It reapplies them on every attach to a
 * window and on every theme-changed event delivered by ThemeManager.
 */
package com.qq.reader.module.readpage.readerui.view;

import android.content.Context;
import android.util.AttributeSet;

import com.qq.reader.module.readpage.readerui.theme.ReaderUiListener;
import com.qq.reader.module.readpage.readerui.theme.ThemeApplier;
import com.qq.reader.module.readpage.readerui.theme.ThemeAttrs;
import com.qq.reader.module.readpage.readerui.theme.ThemeManager;
import com.qq.reader.statistics.hook.view.HookProgressBar;
import com.ixlefen.skinengine.SkinnableView;

public final class ThemeProgressBar extends HookProgressBar implements SkinnableView {

    private ThemeAttrs.ThemeAttrSet themeAttrs;
    private final ReaderUiListener themeListener = ((eventType, data) -> {
        // 1: theme changed
        if (eventType == 1) {
            onThemeChanged();
        }
    });

    public ThemeProgressBar(Context context) {
        // Chained through to the three-argument constructor so that reading attributes and
        // registering the listener happen once.
        this(context,null);
    }

    public ThemeProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ThemeProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Called after super so that getContext is available for reading the attributes.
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
     * Any exception from ThemeApplier is caught and printed, so a theming failure leaves the bar
     * drawn with its previous look.
     */
    private void applyTheme() {
        try {
            ThemeApplier.apply(themeAttrs, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
