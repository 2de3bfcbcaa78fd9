/*
 * Builds fresh mutable parameter maps, each holding only an x2 entry; the two builders differ only
 * in its value.
 */
package com.qq.reader.common.stat

import java.util.HashMap

object RDMStatMapUtil {

    @JvmStatic
    fun getDefaultParams(): MutableMap<String, String> {
        val map = HashMap<String, String>()
        map["x2"] = "3"
        return map
    }

    @JvmStatic
    fun getZeroParams(): MutableMap<String, String> {
        val map = HashMap<String, String>()
        map["x2"] = "0"
        return map
    }

}
