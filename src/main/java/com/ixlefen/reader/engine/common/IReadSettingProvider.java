package com.ixlefen.reader.engine.common;

import android.graphics.Typeface;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Also has to intercept first and last lines, since it extends ILineInterceptor.
 */
public interface IReadSettingProvider extends ILineInterceptor {
    @Nullable
    Typeface getTypeface(String fontFamily);

    @NonNull
    FontEntity getFontEntity();

    float getTextSize();

    boolean isNightMode();

    int getThemeIndex();

    /** The font size in pixels: the text size. */
    default float getFontSize() {
        return getTextSize();
    }

    /** The reader's own style for book text; the book's style unless a provider says otherwise. */
    @NonNull
    default CustomStyle getCustomStyle() {
        return CustomStyle.BOOK_STYLE;
    }
}
