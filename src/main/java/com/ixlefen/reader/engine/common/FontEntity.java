package com.ixlefen.reader.engine.common;

import android.graphics.Typeface;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Fields are set only in the constructor, so an instance never changes after creation. The family
 * name is required. The typeface may be null, and toString prints it as null.
 */
public class FontEntity {
    @NonNull
    private String mFontFamily;

    @Nullable
    private Typeface mTypeface;
    private boolean mDefaultTypeface;

    /**
     * @param fontFamily 字体对应的字体族名称
     * @param typeface 字体族对应的字体
     * @param defaultTypeface 是否为默认字体
     */
    public FontEntity(@NonNull String fontFamily, @Nullable Typeface typeface, boolean defaultTypeface) {
        mFontFamily = fontFamily;
        mTypeface = typeface;
        mDefaultTypeface = defaultTypeface;
    }

    /**
     * 获取字体对应的字体族名称
     */
    @NonNull
    public String getFontFamily() {
        return mFontFamily;
    }

    /**
     * 获取字体族对应的字体
     * @return {@link Typeface}
     */
    @Nullable
    public Typeface getTypeface() {
        return mTypeface;
    }

    /**
     * 是否为默认字体
     */
    public boolean isDefaultTypeface() {
        return mDefaultTypeface;
    }

    /**
     * Whether full-width punctuation is squeezed when laid out in this font; the built-in
     * (default) font is.
     */
    public boolean isPunctuationCompressEnabled() {
        return mDefaultTypeface;
    }

    @NonNull
    @Override
    public String toString() {
        return "FontEntity{" +
                "mFontFamily=" + mFontFamily +
                ", mTypeface=" + mTypeface +
                ", mDefaultTypeface=" + mDefaultTypeface +
                '}';
    }
}
