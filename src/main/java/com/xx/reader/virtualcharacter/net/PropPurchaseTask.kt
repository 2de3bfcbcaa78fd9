/*
 * Buys an item: the goods ID, quantity and price are POSTed as JSON to the purchase endpoint, and
 * the body is logged each time it is built.
 */
package com.xx.reader.virtualcharacter.net

import com.qq.reader.component.logger.Logger
import com.ixlefen.baseutil.ext.toJson
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask

/**
 *功能：购买道具收费点
 */
open class PropPurchaseTask (
    val goodsId: Long,
    val num: Int,
    val price: Int,
    listener: ReaderJSONNetTaskListener?
) : ReaderProtocolJSONTask(listener) {

    private val TAG = "PropPurchaseTask"

    init {
        this.mUrl = VCServerUrl.purchaseUrl
    }

    /**
     * The map holds only these three keys, sent as given: goodsId 7, num 2, price 10 are sent as
     * those same numbers, and no total is computed here.
     */
    override fun getRequestContent(): String {
        val map = HashMap<String, Any>()
        map["goodsId"] = goodsId
        map["num"] = num
        map["price"] = price
        val jsonStr = map.toJson()
        Logger.i(TAG, "requestContent = $jsonStr")
        return jsonStr
    }

    override fun getContentType(): String {
        return "application/json"
    }

    override fun getRequestMethod(): String {
        return "POST"
    }
}
