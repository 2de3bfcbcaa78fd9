package com.qq.reader.module.readpage.readerui.theme;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qq.reader.module.readerui.theme.ThemeAttrHelper;

/**
 * The theme attributes of a view (the ThemeGroup styleable): for each area (0 text, 1 drawable,
 * 2 background) and state (0 normal, 4 pressed, 8 checked, 12 disabled) a theme colour name and alpha.
 */
public final class ThemeAttrs {

    private ThemeAttrs() {
    }

    @NonNull
    public static ThemeAttrSet obtain(@NonNull Context context, @Nullable AttributeSet attrs) {
        return new ThemeAttrSet(ThemeAttrHelper.fromAttributes(context, attrs));
    }

    public static final class ThemeAttrSet {
        final ThemeAttrHelper.ThemeAttr attr;

        ThemeAttrSet(ThemeAttrHelper.ThemeAttr attr) {
            this.attr = attr;
        }

        /** Sets the colour of area {@code where} in state {@code state}. */
        public void put(int where, int state, @Nullable ThemeColorSpec spec) {
            attr.setPair(where, state, spec == null ? null : new ThemeAttrHelper.ThemeAttrPair(spec.colorName, spec.alpha));
        }

        /** Drops every colour of area {@code where}. */
        public void remove(int where) {
            attr.removeSet(where);
        }
    }

    public static final class ThemeColorSpec {
        public final String colorName;
        public final float alpha;

        public ThemeColorSpec(String colorName, float alpha) {
            this.colorName = colorName;
            this.alpha = alpha;
        }
    }
}
