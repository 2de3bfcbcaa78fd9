/*
 * Stores and reads one long first-visit time under a fixed key in a named key-value store, and
 * reading before any write gives 0.
 */
package com.xx.reader.main.bookstore

import com.ixlefen.component.kvstorage.KVStorage

/**
 * 记录首访时间
 */
object BookstoreLocalConfig: KVStorage() {

    private const val storeName = "kv_bookstore_config"
    private const val firstVisitKey = "key:first_visit_user_page"

    fun getFirstVisitTime(): Long {
        return getStorage(storeName).getLong(firstVisitKey, 0L)
    }

    fun setFirstVisitTime(time: Long) {
        commitEditor(getEditor(storeName).putLong(firstVisitKey, time))
    }

}
