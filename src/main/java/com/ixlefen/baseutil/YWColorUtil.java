package com.ixlefen.baseutil;

import android.graphics.Color;

/** Colour helpers: the same colour with its alpha replaced by a fraction (0..1) of full opacity. */
public class YWColorUtil {

    public static int getAlphaColor(int color, float alpha) {
        int a = Math.round(Math.max(0f, Math.min(1f, alpha)) * 255);
        return Color.argb(a, Color.red(color), Color.green(color), Color.blue(color));
    }

    public static int getAlphaColor(float alpha, int color) {
        return getAlphaColor(color, alpha);
    }
}
