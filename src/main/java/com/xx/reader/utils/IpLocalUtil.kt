/*
 * Normalises a possibly missing text value to a usable string or "".
 */
package com.xx.reader.utils

class IpLocalUtil {

    companion object {
        @JvmStatic
        fun validOrEmpty(input: String?): String {
            // Rejects null, "", whitespace-only and the literal text "null": "  " and "null" both
            // give "", while "abc" is returned as is.
            if (!input.isNullOrEmpty() && !input.isBlank() && "null" != input) {
                return input
            }
            return ""
        }
    }
}
