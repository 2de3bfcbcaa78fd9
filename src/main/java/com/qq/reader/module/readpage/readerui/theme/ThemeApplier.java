package com.qq.reader.module.readpage.readerui.theme;

import android.view.View;

import androidx.annotation.Nullable;

import com.qq.reader.module.readerui.theme.ThemeHelper;

/**
 * Paints a view with the colours of its theme attributes (text, drawables, background by view type).
 */
public final class ThemeApplier {

    private ThemeApplier() {
    }

    public static void apply(@Nullable ThemeAttrs.ThemeAttrSet attrs, @Nullable View view) {
        if (attrs == null || view == null) {
            return;
        }
        ThemeHelper.applyToView(attrs.attr, view);
    }
}
