/*
 * Keeps splash-ad state in the "xx_splash_ad_config" key-value store. It holds the content of the
 * last shown ad and, for each nonzero location code, a show count paired with the time it was
 * written. Writes go through an editor passed to KVStorage.apply, and reads use an empty-string
 * default.
 */
package com.xx.reader.launch.splash.config

import com.ixlefen.component.kvstorage.KVStorage

class SplashAdConfig : KVStorage() {

    companion object {
        private const val KEY_LATEST_SHOW_AD = "xx_latest_show_splash_ad"
        private const val KEY_AD_FREQUENCY_PREFIX = "xx_splash_ad_frequency_"
        private const val FREQUENCY_DIVIDER = "&&"

        @JvmStatic
        fun getLatestShowAd(): String? = KVStorage.getPreferences("xx_splash_ad_config").getString(KEY_LATEST_SHOW_AD, "")

        @JvmStatic
        fun setLatestShowAd(content: String) {
            KVStorage.getEditor("xx_splash_ad_config").putString(KEY_LATEST_SHOW_AD, content)
                .apply { KVStorage.apply(this) }
        }

        fun recordFrequency(locationCode: Int, showTime: Int) {
            if (locationCode == 0) return
            val key = "$KEY_AD_FREQUENCY_PREFIX$locationCode"
            // The value is stored as "<showTime>&&<millis>", so showTime 3 written at 1000 ms
            // becomes "3&&1000".
            val content = "$showTime$FREQUENCY_DIVIDER${System.currentTimeMillis()}"
            KVStorage.getEditor("xx_splash_ad_config").putString(key, content).apply { KVStorage.apply(this) }
        }

        fun getFrequency(locationCode: Int): Pair<Int, Long>? {
            if (locationCode == 0) return null
            val key = "$KEY_AD_FREQUENCY_PREFIX$locationCode"
            val saveString = KVStorage.getPreferences("xx_splash_ad_config").getString(key, "")
            val splitArray = saveString?.split(FREQUENCY_DIVIDER)
            // A missing key reads as "", which splits into one piece and returns null. Pieces that
            // are not numbers parse as 0.
            if (splitArray?.size != 2) return null
            return Pair(splitArray[0].toIntOrNull() ?: 0, splitArray[1].toLongOrNull() ?: 0L)
        }
    }
}
