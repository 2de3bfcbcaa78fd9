/*
 * Sends the bookshelf sort times of books to the server in one POST. The constructor points the
 * task at BSServerUrl.updateSortTimeUrl. getRequestContent turns the map into a JSON array of
 * cbid/timestamp objects and logs it before returning.
 */
package com.xx.reader.bookshelf.task

import com.qq.reader.component.logger.Logger
import com.xx.reader.bookshelf.net.BSServerUrl
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask
import org.json.JSONArray
import org.json.JSONObject

/**
 * des: 书架排序更新书籍最新时间
 */
open class UpdateSortTimeTask(
    // <cbid，timestamp>
    val map: Map<Long, Long>,
    listener: ReaderJSONNetTaskListener?
) : ReaderProtocolJSONTask(listener) {

    private val TAG = "UpdateSortTimeTask"

    init {
        mUrl = BSServerUrl.updateSortTimeUrl
    }


    /**
     * Each map entry becomes one object, so a map of 123 to 1700 gives
     * [{"cbid":123,"timestamp":1700}]. An empty map yields "[]". Array order follows the map's
     * iteration order.
     */
    override fun getRequestContent(): String? {
        val array: JSONArray = JSONArray()
        for ((k, v) in map) {
            val item: JSONObject = JSONObject()
            item.put("cbid", k)
            item.put("timestamp", v)
            array.put(item)
        }
        val requestContent: String = array.toString()
        Logger.i(TAG, "requestContent = $requestContent")
        return requestContent
    }

    override fun getRequestMethod(): String? {
        return "POST"
    }

    override fun getContentType(): String? {
        return "application/json"
    }
}
