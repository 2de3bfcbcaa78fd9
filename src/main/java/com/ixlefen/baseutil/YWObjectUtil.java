package com.ixlefen.baseutil;

/**
 * Object helpers.
 */
public class YWObjectUtil {

    /** The object as the type the caller expects it to be (unchecked). */
    @SuppressWarnings("unchecked")
    public static <T> T cast(Object obj) {
        return (T) obj;
    }
}
