/*
 * Persists q16 and q36 as strings in the xx_ostar_config preferences through KVStorage. The
 * getters return an empty string when a key is absent or its value is null, and the setters write
 * through saveEditor.
 */
package com.qq.reader.common.ostar

import com.ixlefen.component.kvstorage.KVStorage

object OstarConfig : KVStorage() {
    private const val SP_NAME = "xx_ostar_config"
    private const val KEY_Q16 = "ostar_q16_key"
    private const val KEY_Q36 = "ostar_q36_key"


    fun getQ16(): String {
        return getPreferences(SP_NAME).getString(KEY_Q16, "") ?: ""
    }

    fun getQ36(): String {
        return  getPreferences(SP_NAME).getString(KEY_Q36, "") ?: ""
    }

    fun setQ16(q16: String) {
        saveEditor(getEditor(SP_NAME).putString(KEY_Q16, q16))
    }

    fun setQ36(q36: String) {
        saveEditor(getEditor(SP_NAME).putString(KEY_Q36, q36))
    }

}
