/*
 * Gathers what the reader asks of its host about page layout and look, such as font, margins
 * chosen by UI mode, scale and theme. Its annotated getters promise non-null results, except
 * getFormatIndent, which may return null. Through the same interface the host also creates bitmaps
 * of a given size and config and resolves a Typeface from a font path, so the host decides how
 * bitmaps are allocated and fonts loaded.
 */
package com.ixlefen.reader.framework.setting;

import android.graphics.Bitmap;
import android.graphics.Typeface;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixlefen.reader.engine.common.FontEntity;
import com.ixlefen.reader.framework.style.LayoutMultiplier;
import com.ixlefen.reader.framework.style.Margins;
import com.ixlefen.reader.framework.style.TypeAreaSize;
import com.ixlefen.reader.framework.theme.YWReaderTheme;

public interface IReaderConfig {
    @NonNull
    FontEntity getFontEntity();

    @Nullable
    FormatIndent getFormatIndent();

    @NonNull
    LayoutMultiplier getLayoutMultiplier();

    @NonNull
    Margins getMargins(int uiMode);

    int getPageCount();

    float getScale();

    @NonNull
    TypeAreaSize getTypeAreaSize();

    float getDensity();

    boolean isDebug();

    int getBackgroundColor();

    boolean isNightMode();

    @NonNull
    YWReaderTheme getTheme();

    Bitmap createBitmap(int width, int height, Bitmap.Config config);

    boolean isPageTurnEnabled();

    Typeface getTypeface(String fontPath);
}
