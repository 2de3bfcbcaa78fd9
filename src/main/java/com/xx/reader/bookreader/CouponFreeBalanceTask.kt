/*
 * Turns the response of a coupon and free-balance query into a call on a required CommonCallback.
 * Connection errors, empty bodies, parse failures, and envelopes with a non-zero code all go to
 * onFailed with -1. Only code 0 passes the envelope's data to onSuccess.
 */
package com.xx.reader.bookreader

import android.text.TextUtils
import com.google.gson.Gson
import com.qq.reader.component.logger.Logger
import com.xx.reader.api.bean.CouponFreeBalanceModel
import com.xx.reader.api.bean.NetResult
import com.xx.reader.api.listener.CommonCallback
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask

/**
 * The callback is non-null here, unlike the other tasks, so every outcome is always reported.
 */
class CouponFreeBalanceTask(private val callback: CommonCallback<CouponFreeBalanceModel>) :
    ReaderJSONNetTaskListener {

    override fun onConnectionError(task: ReaderProtocolTask?, e: java.lang.Exception?) {
        callback.onFailed(-1, "connection exception.")
    }

    override fun onConnectionRecieveData(
        task: ReaderProtocolTask?,
        result: String?,
        size: Long
    ) {
        val jsonStr = result
        // Both null and empty bodies fail fast, before Gson is called.
        if (TextUtils.isEmpty(jsonStr)) {
            callback.onFailed(-1, "json parse exception.")
            return
        }
        val type = CouponFreeBalanceNetResultTypeToken().type
        var netResult: NetResult<CouponFreeBalanceModel>? = null
        try {
            netResult = Gson().fromJson(jsonStr, type)
        } catch (ex: Exception) {
            ex.printStackTrace()
            Logger.e(
                "ContentServiceImpl",
                "NetResult<BookInfo> from json failed. " + ex.message,
                true
            )
        }
        // The server code is dropped, so the caller cannot tell a rejected request from malformed
        // JSON.
        if (netResult == null || netResult.code != 0) {
            callback.onFailed(-1, "json parse exception.")
        } else {
            // The data can still be null when the code is 0, so onSuccess must accept null.
            callback.onSuccess(netResult.data)
        }
    }
}
