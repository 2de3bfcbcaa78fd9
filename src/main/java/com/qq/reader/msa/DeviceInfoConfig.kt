/*
 * Stores the Android ID cache in the "DEVICE_INFO_CONFIG" store under two keys, the last check
 * time and the ID itself, which AndroidIdHandler reads and writes.
 */
package com.qq.reader.msa

import com.ixlefen.component.kvstorage.KVStorage

object DeviceInfoConfig : KVStorage() {

    /**
     * 获取纯androidid验证时间
     */
    @JvmStatic
    fun getPureAndroidIdCheckTime(): Long {
        // Returns 0 when never written, which AndroidIdHandler treats as out of date.
        return getPreferences("DEVICE_INFO_CONFIG").getLong("pure_androidid_check_time", 0)
    }

    /**
     * 获取纯androidid
     */
    @JvmStatic
    fun getPureAndroidId(): String? {
        try {
            return getPreferences("DEVICE_INFO_CONFIG").getString(
                "pure_androidid", null
            )
        } catch (e: Exception) {
            // A failed read clears the entry by writing null, so callers get no ID.
            setPureAndroidId(null)
            return null
        }
    }

    /**
     * 设置纯androidid验证时间
     */
    @JvmStatic
    fun setPureAndroidIdCheckTime(time: Long) {
        commitEditor(getEditor("DEVICE_INFO_CONFIG").putLong("pure_androidid_check_time", time))
    }

    /**
     * 设置纯androidid
     */
    @JvmStatic
    fun setPureAndroidId(androidId: String?) {
        commitEditor(getEditor("DEVICE_INFO_CONFIG").putString("pure_androidid", androidId))
    }
}
