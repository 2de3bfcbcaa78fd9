package com.ixlefen.cooperate.adsdk.util;

import java.util.IllegalFormatException;

public final class Preconditions {

    /**
     * Ensures that an object reference passed as a parameter to the calling method
     * is not null.
     *
     * @param reference an object reference
     * @param throwWhenFalse throw NullPointerException when reference is null.
     * @throws NullPointerException if {@code reference} is null and {@code throwWhenFalse} is true
     */
    public static void checkNotNull(Object reference, boolean throwWhenFalse) {
        // With throwWhenFalse false a null reference is silently ignored, since the result of
        // check is discarded.
        check(reference, throwWhenFalse, "Object can not be null.", "");
    }

    /**
     * Returns true for non-null; a null either throws or returns false.
     */
    private static boolean check(Object expression, boolean throwWhenFalse,
                                 String msg, Object... args) {
        if (expression != null) return true;
        String realMessage = format(msg, args);
        if (throwWhenFalse) {
            throw new NullPointerException(realMessage);
        }
        return false;
    }

    private static String format(String msg, Object... msgArgs) {
        msg = String.valueOf(msg); // null -> "null"

        try {
            // Arguments beyond the message's format specifiers are ignored; a malformed pattern
            // keeps the raw text.
            msg = String.format(msg, msgArgs);
        } catch (IllegalFormatException ignored) {
            // leave msg unformatted
        }
        return msg;
    }
}
