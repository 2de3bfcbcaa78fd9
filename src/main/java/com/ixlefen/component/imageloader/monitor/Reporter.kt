package com.ixlefen.component.imageloader.monitor

import com.ixlefen.component.imageloader.YWImageComponent
import com.ixlefen.component.imageloader.YWImageLog
import java.util.concurrent.atomic.AtomicLong

/**
 * Counts disk cache hits, misses and errors of Glide's cache. With analysisImgLoad on, every
 * 100th lookup logs the hit rate.
 */
object Reporter {
    private val hits = AtomicLong()
    private val misses = AtomicLong()
    private val errors = AtomicLong()

    @JvmStatic
    fun init() {
        hits.set(0)
        misses.set(0)
        errors.set(0)
    }

    @JvmStatic
    fun onDiskCacheGet(hit: Boolean) {
        val h = if (hit) hits.incrementAndGet() else hits.get()
        val m = if (hit) misses.get() else misses.incrementAndGet()
        if (YWImageComponent.config.analysisImgLoad && (h + m) % 100 == 0L) {
            YWImageLog.logger?.d("disk cache: $h hits, $m misses, ${errors.get()} errors")
        }
    }

    @JvmStatic
    fun onDiskCacheError(e: Throwable) {
        errors.incrementAndGet()
        YWImageLog.logger?.e("disk cache error: ${e.message}")
    }
}
