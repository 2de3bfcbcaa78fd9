/*
 * Keeps search history as one JSON string under key_search_history in the store vc_search_config,
 * written and read with Gson. saveHistory reads the whole list, trims and de-duplicates it, then
 * writes it back. clearHistory writes an empty string, which getSearchHistory reads as an empty
 * list.
 */
package com.xx.reader.virtualcharacter.ui.search

import android.text.TextUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.qq.reader.component.logger.Logger
import com.ixlefen.component.kvstorage.KVStorage
import java.io.Serializable

object SearchConfig : KVStorage() {
    private val logTag: String = "SearchConfig"
    private val storeName: String = "vc_search_config"
    private val historyKey: String = "key_search_history"

    /**
     * saveHistory callers here set only keyword, so qurl stays null in entries written by
     * SearchActivity.
     */
    data class SearchHistory(val keyword: String?, val qurl: String? = null) : Serializable {
        override fun equals(other: Any?): Boolean {
            if (other is SearchHistory) {
                if (other.keyword == keyword && other.qurl == qurl) {
                    return true
                }
            }
            return false
        }
    }

    /**
     * Caps the list at 20 entries with the newest last. When 20 or more are stored, only the last
     * 19 are kept, any entry with the same keyword is dropped, and the new one is appended. For
     * example, 25 stored entries give subList(6, 25), which is 19 entries, and the new one makes
     * 20. Searching an existing keyword again moves it to the end.
     */
    fun saveHistory(value: SearchHistory) {
        val historySize = 20
        val history = getSearchHistory()
            .run {
                if (this.size >= historySize) {
                    this.subList(this.size - historySize + 1, this.size)
                } else {
                    this
                }
            }
            .filter {
                !TextUtils.equals(it.keyword, value.keyword)
            }
            .toMutableList()
            .apply {
                add(value)
            }
        val historyJson = Gson().toJson(history)

        Logger.i(logTag, "[appendSearchHistory] history = $historyJson", true)

        saveEditor(getEditor(storeName).putString(historyKey, historyJson))
    }

    fun clearHistory() {
        saveEditor(getEditor(storeName).putString(historyKey, ""))
    }

    /**
     * Missing or empty JSON gives an empty list. JSON that Gson cannot parse is printed and also
     * gives an empty list.
     */
    fun getSearchHistory(): List<SearchHistory> {
        val jsonHistory = getPreferences(storeName).getString(historyKey, "")
        if (TextUtils.isEmpty(jsonHistory)) {
            return listOf()
        }

        return try {
            val type = object : TypeToken<List<SearchHistory>>() {}.type

            val list: List<SearchHistory> = Gson().fromJson(jsonHistory, type)
            list
        } catch (e: Exception) {
            e.printStackTrace()
            listOf<SearchHistory>()
        }.toList()
    }

}
