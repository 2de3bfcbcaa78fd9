/*
 * Returns a tinted copy of a drawable using DrawableCompat, leaving the original's shared state
 * untouched when a copy can be made.
 */
package com.qq.reader.common.utils;

import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.core.graphics.drawable.DrawableCompat;

/**
 * 用于改变图片的颜色
 */

public class ChangeDrawableColorHelper {

    @NonNull
    private static Drawable copyMutableDrawable(@NonNull Drawable drawable) {
        // A drawable built from the constant state is a new instance, so tinting it leaves the
        // source unchanged. Without a constant state, the source itself is wrapped and mutated, so
        // its own look may change.
        Drawable.ConstantState state = drawable.getConstantState();
        if (state != null) {
            drawable = DrawableCompat.wrap(state.newDrawable()).mutate();
        } else {
            drawable = DrawableCompat.wrap(drawable).mutate();
        }
        return drawable;
    }

    public static Drawable tintDrawable(@NonNull Drawable drawable, int color) {
        Drawable result = copyMutableDrawable(drawable);
        DrawableCompat.setTint(result, color);
        return result;
    }
}
