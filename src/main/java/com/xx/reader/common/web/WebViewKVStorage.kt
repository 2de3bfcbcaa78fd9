/*
 * Stores web view settings as strings in the web_view_config preference file; empty or null keys
 * are never saved, and missing keys read back as "".
 */
package com.xx.reader.common.web

import android.text.TextUtils
import com.ixlefen.component.kvstorage.KVStorage

object WebViewKVStorage:KVStorage() {

    fun saveWebViewConfig(key:String?, value:String?) {
        if (TextUtils.isEmpty(key)) {
            return
        }
        applyEditor(getEditor("web_view_config").putString(key, value))
    }

    fun getWebViewConfig(key:String?):String{
        return getPreferences("web_view_config").getString(key, "") ?: ""
    }
}
