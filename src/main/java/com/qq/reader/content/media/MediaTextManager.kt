/*
 * Keeps an in-memory map from ccid to media list for one cbid, backed by MediaTextDBManager. The
 * constructor loads every stored row once; after that, reads use only the cache, and each write
 * updates the cache and then the database. getInstance holds at most three managers in an
 * LruCache, and a cbid evicted from it is reloaded from the database on its next request.
 */
package com.qq.reader.content.media

import android.util.LruCache
import com.xx.reader.api.bean.medialine.MediaTextBaseBean
import java.util.Collections

class MediaTextManager private constructor(cbid: String) {
    private val cbid: String
    private val cache: MutableMap<Long, MutableList<MediaTextBaseBean>>
    private val dbManager: MediaTextDBManager

    init {
        this.cbid = cbid
        cache = Collections.synchronizedMap(linkedMapOf())
        dbManager = MediaTextDBManager(cbid)
        cache.putAll(dbManager.queryAll())
    }

    /**
     * The database delete runs only when a non-empty list was cached; an uncached ccid skips it.
     */
    fun remove(ccid: Long) {
        val list = cache.remove(ccid)
        if (!list.isNullOrEmpty()) {
            dbManager.deleteCcid(ccid)
        }
    }

    fun removeCcids(ccids: List<Long>) {
        if (ccids.isEmpty()) {
            return
        }
        val list = arrayListOf<Long>()
        for (ccid in ccids) {
            val media = cache[ccid]
            if (!media.isNullOrEmpty()) {
                list.add(ccid)
                cache.remove(ccid)
            }
        }
        if (list.isNotEmpty()) {
            dbManager.deleteCcids(list)
        }
    }

    /**
     * An unknown ccid gets an empty list that is cached and returned. Later updateItem calls
     * change that same list.
     */
    fun getList(ccid: Long): List<MediaTextBaseBean> {
        var list = cache[ccid]
        if (list != null) {
            return list
        }
        list = arrayListOf()
        cache.put(ccid, list)
        return list
    }

    /**
     * The cache keeps a copy. An empty list only empties the cache, because saveList is skipped,
     * so rows already stored for that ccid come back on the next load.
     */
    fun putList(ccid: Long, list: List<MediaTextBaseBean>) {
        cache.put(ccid, list.toMutableList())
        if (list.isNotEmpty()) {
            dbManager.saveList(ccid, list)
        }
    }

    fun findItem(ccid: Long, id: Long): MediaTextBaseBean? {
        val list = getList(ccid)
        for (item in list) {
            val itemId = item.id
            if (itemId == id) {
                return item
            }
        }
        return null
    }

    /**
     * Replaces the cached item with the same id, or appends it if none matches, then upserts its
     * row.
     */
    fun updateItem(ccid: Long, media: MediaTextBaseBean) {
        var list = cache[ccid]
        if (list != null) {
            val index = list.indexOfFirst {
                it.id == media.id
            }
            if (index >= 0) {
                list[index] = media
            } else {
                list.add(media)
            }
        } else {
            cache[ccid] = arrayListOf(media)
        }
        dbManager.saveItem(ccid, media)
    }

    companion object {
        private val instances = LruCache<String, MediaTextManager>(3)
        /**
         * The first lookup is unlocked. On a miss, the lookup is repeated under the lock, so two
         * threads asking for the same cbid share one instance.
         */
        fun getInstance(cbid: String): MediaTextManager {
            var mtm: MediaTextManager? = instances[cbid]
            if (mtm == null) {
                synchronized(instances) {
                    mtm = instances[cbid] ?: MediaTextManager(cbid)
                    instances.put(cbid, mtm)
                }
            }
            return mtm!!
        }
    }
}
