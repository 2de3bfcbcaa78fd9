package com.qq.reader.readengine.config;

import com.qq.reader.readengine.layout.LayoutCache;

/**
 * Options of the read kernel the settings set: the font family the pages are laid out in. A new
 * family drops the kept layouts.
 */
public final class EngineOptions {

    private static volatile String fontFamily = "";

    private EngineOptions() {
    }

    public static String getFontFamily() {
        return fontFamily;
    }

    public static void setFontFamily(String family) {
        String value = family == null ? "" : family;
        if (!value.equals(fontFamily)) {
            fontFamily = value;
            LayoutCache.reset();
        }
    }
}
