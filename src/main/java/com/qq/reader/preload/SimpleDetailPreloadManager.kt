package com.qq.reader.preload

import java.util.concurrent.ConcurrentHashMap

object SimpleDetailPreloadManager {
    /**
     * ConcurrentHashMap lets several threads read and write preloaders without an outer lock.
     */
    private val preloaders = ConcurrentHashMap<String, SimpleDetailPreloader>()

    /**
     * Drops what was preloaded for the book under this key (its id, or the file path of a local
     * book), once the reader has shown the simple detail. A null key removes nothing.
     */
    @JvmStatic
    fun remove(key: String?) {
        if (key != null) {
            preloaders.remove(key)
        }
    }
}
