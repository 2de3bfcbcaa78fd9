package com.ixlefen.reader.zebra.utils;

/**
 * Unchecked casts for generic callers: the value is returned as the type the caller expects.
 */
public final class CastUtils {

    private CastUtils() {
    }

    @SuppressWarnings("unchecked")
    public static <T> T cast(Object obj) {
        return (T) obj;
    }
}
