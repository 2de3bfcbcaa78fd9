package com.qq.reader.preload

import java.util.concurrent.ConcurrentHashMap

object SimpleDetailPreloadManager {
    /**
     * ConcurrentHashMap lets several threads read and write preloaders without an outer lock.
     */
    private val preloaders = ConcurrentHashMap<String, SimpleDetailPreloader>()
}
