/*
 * Wraps a Glide cache key and turns it into a disk-cache name string. This only happens when the
 * key is a DataCacheKey or ResourceCacheKey whose source key is a GlideUrl; in every other case
 * the result is an empty string. The companion opens ResourceCacheKey's private sourceKey field
 * once through reflection, and getSafeKey uses that field for resource keys. isOnline reports
 * whether the wrapped key was one of those two cache-key types.
 */
package com.bumptech.glide.load.engine

import android.os.SystemClock
import com.bumptech.glide.load.Key
import com.bumptech.glide.load.engine.cache.SafeKeyGenerator
import com.bumptech.glide.load.model.GlideUrl
import com.ixlefen.component.imageloader.YWImageLog
import java.lang.reflect.Field

class DataCacheKeyWrapper {
    var key: Key? = null
    private var cacheKey: Key? = null

    /**
     * Any other key type, or null, leaves cacheKey null, so getSafeKey returns "" and isOnline
     * returns false.
     */
    constructor(key: Key?) {
        this.key = key
        when (key) {
            is DataCacheKey -> {
                cacheKey = key
            }
            is ResourceCacheKey -> {
                cacheKey = key
            }
        }
    }

    companion object{
        var declaredField:Field? = null
        var safeKeyGenerator:SafeKeyGenerator = SafeKeyGenerator()
        /**
         * Runs once, on first use of the companion. If the lookup throws, declaredField stays
         * null, and getSafeKey for a ResourceCacheKey then finds no source key and returns "".
         */
        init {
            try {
                declaredField = ResourceCacheKey::class.java.getDeclaredField("sourceKey")
                declaredField?.isAccessible = true

            } catch ( e:Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * The source key only decides whether a name is produced; the name itself comes from the whole
     * cacheKey. For example, a DataCacheKey over a GlideUrl yields the generator's string for that
     * DataCacheKey, while a non-URL source yields "".
     */
    fun getSafeKey(): String {
        val cacheKey = this.cacheKey
        var sourceKey: Key? = null
        when (cacheKey) {
            is DataCacheKey -> {
                sourceKey = cacheKey.sourceKey
            }
            is ResourceCacheKey -> {
                // Measures the reflective read on the thread's CPU clock and logs the cost, even
                // when the read failed.
                val start = SystemClock.currentThreadTimeMillis()
                try {
                    // ResourceCacheKey 的 sourceKey 无法直接访问，通过反射读取
                    sourceKey = declaredField?.get(this.cacheKey) as Key?
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                val end = SystemClock.currentThreadTimeMillis()
                YWImageLog.logger?.d("getSafeKey cost:" + (end - start))
            }
        }
        if (sourceKey is GlideUrl) {
            return safeKeyGenerator.getSafeKey(this.cacheKey)
        }
        return ""
    }

    /**
     * True only for data or resource cache keys, whatever type their source key is.
     */
    fun isOnline(): Boolean {
        return cacheKey != null
    }
}
