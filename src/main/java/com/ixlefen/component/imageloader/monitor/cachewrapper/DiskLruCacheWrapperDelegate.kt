/*
 * Wraps another DiskCache and reports to Reporter on the way through. Each get reports whether a
 * file was found. A RuntimeException from get or put is counted and then rethrown. delete and
 * clear pass straight to the delegate uncounted, so Glide sees the same results with or without
 * the wrapper.
 */
package com.ixlefen.component.imageloader.monitor.cachewrapper

import android.content.Context
import com.bumptech.glide.load.Key
import com.bumptech.glide.load.engine.cache.DiskCache
import com.ixlefen.component.imageloader.monitor.Reporter
import java.io.File

/** Glide's disk cache with every lookup and failure counted by Reporter. */
class DiskLruCacheWrapperDelegate(private val delegate: DiskCache, private val context: Context) : DiskCache {
    override fun get(key: Key): File? {
        return try {
            // A null file counts as a miss and a non-null one as a hit.
            delegate.get(key).also { Reporter.onDiskCacheGet(it != null) }
        } catch (e: RuntimeException) {
            Reporter.onDiskCacheError(e)
            // Rethrown unchanged, so Glide's own error handling still runs.
            throw e
        }
    }

    override fun put(key: Key, writer: DiskCache.Writer) {
        try {
            delegate.put(key, writer)
        } catch (e: RuntimeException) {
            Reporter.onDiskCacheError(e)
            throw e
        }
    }

    override fun delete(key: Key) = delegate.delete(key)

    override fun clear() = delegate.clear()
}
