/*
 * Reads and writes string settings by key in the xx_global_config store of KVStorage; a key that
 * was never set reads back as null.
 */
package com.xx.reader.launch

import com.ixlefen.component.kvstorage.KVStorage

object GlobalConfig : KVStorage() {

    private const val XX_GLOBAL_CONFIG = "xx_global_config"

    fun getConfig(key: String): String? {
        return getPreferences(XX_GLOBAL_CONFIG).getString(key, null)
    }

    fun setConfig(key: String, value: String?) {
        commitEditor(getEditor(XX_GLOBAL_CONFIG).putString(key, value))
    }
}
