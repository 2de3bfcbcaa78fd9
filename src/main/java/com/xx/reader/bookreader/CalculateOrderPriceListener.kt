/*
 * Parses the order price calculation response with Gson and reports it to the optional
 * CommonCallback. Every failure, including a nonzero server code, is reported as -1 with one
 * generic message, so callers cannot tell a server rejection from a parse failure.
 */
package com.xx.reader.bookreader

import com.google.gson.Gson
import com.qq.reader.component.logger.Logger
import com.xx.reader.api.bean.NetResult
import com.xx.reader.api.bean.OrderCalculateResult
import com.xx.reader.api.listener.CommonCallback
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask

class CalculateOrderPriceListener(private val callback: CommonCallback<OrderCalculateResult>?) :
    ReaderJSONNetTaskListener {

    override fun onConnectionError(task: ReaderProtocolTask?, e: Exception?) {
        callback?.onFailed(-1, "connection exception.")
    }

    override fun onConnectionRecieveData(task: ReaderProtocolTask?, jsonStr: String?, extra: Long) {
        // Only null is checked here. An empty string goes to Gson, which returns null for empty
        // input and so lands in the failure branch below.
        if (jsonStr == null) {
            callback?.onFailed(-1, "json parse exception.")
            return
        }
        val type = OrderCalculateResultType().type
        val netResult: NetResult<OrderCalculateResult>? = try {
            Gson().fromJson(jsonStr, type)
        } catch (e: Exception) {
            e.printStackTrace()
            Logger.e("ContentServiceImpl", "NetResult<OrderCalculateResult> from json failed. ${e.message}", true)
            null
        }

        // Example: {"code":2,"msg":"limit"} yields onFailed(-1, "json parse exception."), not code
        // 2.
        if (netResult == null || netResult.code != 0) {
            callback?.onFailed(-1, "json parse exception.")
        } else {
            callback?.onSuccess(netResult.data)
        }
    }
}
