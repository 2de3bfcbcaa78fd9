/*
 * Turns the "customHeaders" object of a JSON response into a string map, giving an empty map when
 * it is missing, not an object, or reading throws.
 */
package com.qq.reader.module.feedback

import org.json.JSONObject

object CosUploadSafetyHelper {
    @JvmStatic
    fun parseCustomHeaders(jsonObj: JSONObject): Map<String, String> {
        try {
            val safetyData = jsonObj.optJSONObject("customHeaders") ?: return emptyMap()
            val map = mutableMapOf<String, String>()
            val iterator = safetyData.keys()
            while (iterator.hasNext()) {
                val key = iterator.next()
                // optString turns non-string values into text, so {"a":1} becomes "a" to "1".
                val value = safetyData.optString(key)
                map[key] = value
            }
            return map
        } catch (e: Exception) {
            return emptyMap()
        }
    }
}
