/*
 * Builds one URL query pair with a UTF-8 encoded value; for example key q and value a b give
 * q=a+b.
 */
package com.qq.reader.common.utils

import java.io.UnsupportedEncodingException
import java.net.URLEncoder

object UrlParamsUtils {
    @JvmStatic
    @Throws(UnsupportedEncodingException::class)
    fun buildUrlParam(key: String?, value: String?): String {
        // A null or empty key or value gives an empty string instead of a pair.
        if(key.isNullOrEmpty() || value.isNullOrEmpty()) {
            return ""
        }
        return key + "=" + URLEncoder.encode(value, "UTF-8")
    }
}
