/*
 * Sends a POST to the chapter subscribe URL. Its JSON body is built once in the constructor and
 * returned unchanged by getRequestContent. The body carries the book id, chapter ids, price, type
 * and coupon list.
 */
package com.xx.reader.bookdownload.subscribe

import com.qq.reader.component.logger.Logger
import com.xx.reader.appconfig.ServerUrl
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask
import org.json.JSONArray
import org.json.JSONObject

/**
 * 章节订阅请求
 */
class XXChapterPurchaseTask(
    listener: ReaderJSONNetTaskListener?,
    cbid: Long, chapterList: List<Long>, price: Int,
    coupons: List<String>? = null, type: Int
) : ReaderProtocolJSONTask(listener) {

    /**
     * Marked transient so that Java serialization of the task skips the prebuilt body.
     */
    @Transient
    private val jsonString: String

    companion object{
        /**
         * BAT_SUBSCRIBE is 0 and SINGLE_CHAPTER_SUBSCRIBE is 1; the type argument is sent as given
         * and is not checked against them.
         */
        val BAT_SUBSCRIBE = 0
        val SINGLE_CHAPTER_SUBSCRIBE = 1

        fun getBatSubscribe() : Int {
            return BAT_SUBSCRIBE
        }
    }

    init {
        mUrl = ServerUrl.ReadPage.chaptersSubscribeUrl
        this.jsonString = this.getUpListString(chapterList, cbid, price,type, coupons)
        Logger.i("XXChapterPurchaseTask订阅", jsonString, true)
        this.setFailedType(1)
    }

    private fun getUpListString(ccids: List<Long>, cbid: Long, price: Int, type: Int, coupons: List<String>?): String {
        val jsonObj = JSONObject()
        jsonObj.put("cbid", cbid)
        val ccidsjsonArray = JSONArray()
        for (i in ccids) {
            ccidsjsonArray.put(i)
        }
        // A null coupons list still sends an empty array. For example, cbid 5, chapters [1, 2],
        // price 10, type 0 and no coupons give cbid 5, ccids [1,2], price 10, type 0 and coupons
        // [].
        val couponsString = JSONArray();
        if (coupons != null) {
            for (i in coupons) {
                couponsString.put(i)
            }
        }

        jsonObj.put("ccids", ccidsjsonArray)
        jsonObj.put("price", price)
        jsonObj.put("type", type)
        jsonObj.put("coupons", couponsString)
        val jsonStr = jsonObj.toString()

        return jsonStr
    }

    override fun getRequestContent(): String {
        return this.jsonString
    }

    override fun getContentType(): String {
        return "application/json"
    }

    override fun getRequestMethod(): String {
        return "POST"
    }

    override fun interuptNoConn(): Boolean {
        return true
    }
}
