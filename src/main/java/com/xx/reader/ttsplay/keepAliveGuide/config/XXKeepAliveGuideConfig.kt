/*
 * Persists the time the keep-alive guide dialog was last shown, as a single long value in a named
 * key-value store. The dialog reads it to enforce its interval and writes it after each show.
 */
package com.xx.reader.ttsplay.keepAliveGuide.config

import com.ixlefen.component.kvstorage.KVStorage

class XXKeepAliveGuideConfig : KVStorage() {

    companion object {

        private const val CACHE_MEMBER_CENTER_REDIRECT_CONFIG = "xx_keep_alive_guide_config"
        private const val KEY_LAST_SHOW_DIALOG_TIME = "last_show_guid_dialog_time"

        @JvmStatic
        fun getLastShowTime(): Long {
            // Returns 0 when nothing has been saved, so the first interval check always passes.
            return getPreferences(CACHE_MEMBER_CENTER_REDIRECT_CONFIG).getLong(KEY_LAST_SHOW_DIALOG_TIME, 0L)
        }

        @JvmStatic
        fun saveLastShowTime(lastShowTime:Long) {
            commitEditor(getEditor(CACHE_MEMBER_CENTER_REDIRECT_CONFIG).putLong(KEY_LAST_SHOW_DIALOG_TIME, lastShowTime))
        }
    }
}
