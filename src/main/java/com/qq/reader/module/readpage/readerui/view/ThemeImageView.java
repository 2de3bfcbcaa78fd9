/*
 * An image view that themes itself from the theme attributes in its XML. It reapplies them each
 * time it is attached to a window and on each theme-changed event from ThemeManager.
 */
package com.qq.reader.module.readpage.readerui.view;

import android.content.Context;
import android.util.AttributeSet;

import com.qq.reader.module.readpage.readerui.theme.ReaderUiListener;
import com.qq.reader.module.readpage.readerui.theme.ThemeApplier;
import com.qq.reader.module.readpage.readerui.theme.ThemeAttrs;
import com.qq.reader.module.readpage.readerui.theme.ThemeManager;
import com.qq.reader.statistics.hook.view.HookImageView;
import com.ixlefen.skinengine.SkinnableView;

public final class ThemeImageView extends HookImageView implements SkinnableView {

    private ThemeAttrs.ThemeAttrSet themeAttrs;
    private final ReaderUiListener themeListener = ((eventType, data) -> {
        // 1: theme changed
        if (eventType == 1) {
            onThemeChanged();
        }
    });

    public ThemeImageView(Context context) {
        // Every constructor funnels into the three-argument one, so attributes are read and the
        // listener is registered once per instance.
        this(context,null);
    }

    public ThemeImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ThemeImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Runs after super, once getContext can supply the context needed to read the attributes.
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
     * Public so that callers can reapply the theme after changing the view themselves; a failure
     * inside ThemeApplier is printed and the view keeps its current look.
     */
    public void applyTheme() {
        try {
            ThemeApplier.apply(themeAttrs, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
