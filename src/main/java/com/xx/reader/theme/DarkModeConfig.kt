/*
 * Stores two theme flags, dark mode and following the system setting, in one named key-value store
 * inherited from KVStorage; each getter reads from that store, and each setter writes through
 * getEditor and commit on the same store.
 */
package com.xx.reader.theme

import com.ixlefen.component.kvstorage.KVStorage

object DarkModeConfig : KVStorage() {

    private const val storageName = "dark_mode_config"
    private const val keyDarkMode = "key_is_dark_mode"
    private const val keyDarkModeFollowSystem = "key_dark_mode_follow_system"

    @JvmStatic
    fun getDarkMode(): Boolean {
        return getStorage(storageName).getBoolean(keyDarkMode, false)
    }

    @JvmStatic
    fun getDarkModeFollowSystem(): Boolean {
        // Unlike the dark-mode flag, which reads false when unset, this flag reads true when it
        // was never stored.
        return getStorage(storageName).getBoolean(keyDarkModeFollowSystem, true)
    }

    @JvmStatic
    fun setDarkMode(isDarkMode: Boolean) {
        commit(getEditor(storageName).putBoolean(keyDarkMode, isDarkMode))
    }

    @JvmStatic
    fun setDarkModeFollowSystem(isFollowSystem: Boolean) {
        commit(getEditor(storageName).putBoolean(keyDarkModeFollowSystem, isFollowSystem))
    }
}
