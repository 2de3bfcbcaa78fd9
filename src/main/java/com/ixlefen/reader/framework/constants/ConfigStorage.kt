/*
 * Stores and reads a format fingerprint string in a private SharedPreferences file (mode 0 is
 * MODE_PRIVATE).
 */
package com.ixlefen.reader.framework.constants

import android.content.Context
import android.content.SharedPreferences

class ConfigStorage {
    companion object {
        private fun getPreferences(context: Context): SharedPreferences {
            return context.getSharedPreferences("YW_READER_SP", 0)
        }

        /**
         * apply() writes asynchronously: the value is in memory at once but reaches disk later.
         */
        private fun putString(context: Context, key: String, value: String) {
            getPreferences(context).edit().putString(key, value).apply()
        }

        fun getFormatFingerprint(ctx: Context): String {
            // Never returns null; a missing or null value comes back as the default.
            val str: String? = getPreferences(ctx).getString("format_fingerprint", "")
            return if (str == null) "" else str
        }

        fun setFormatFingerprint(ctx: Context, config: String) {
            putString(ctx, "format_fingerprint", config)
        }
    }
}
