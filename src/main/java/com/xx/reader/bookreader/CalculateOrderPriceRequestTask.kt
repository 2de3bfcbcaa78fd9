/*
 * Sends the given JsonObject as the body of a JSON POST request, and CalculateOrderPriceListener
 * receives the reply.
 */
package com.xx.reader.bookreader

import com.google.gson.JsonObject
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask

class CalculateOrderPriceRequestTask internal constructor(
    private val requestJson: JsonObject,
    listener: CalculateOrderPriceListener
) : ReaderProtocolJSONTask(listener) {

    /**
     * The body is serialized on each call, so changes to requestJson before sending change what is
     * posted.
     */
    override fun getRequestContent(): String {
        return requestJson.toString()
    }

    override fun getContentType(): String {
        return "application/json"
    }

    override fun getRequestMethod(): String {
        return "POST"
    }
}
