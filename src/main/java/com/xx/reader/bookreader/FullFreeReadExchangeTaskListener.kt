/*
 * Parses the coupon exchange response and hands the whole NetResult, code and msg included, to the
 * callback, so the caller decides what a nonzero code means.
 */
package com.xx.reader.bookreader

import android.text.TextUtils
import com.google.gson.Gson
import com.xx.reader.api.bean.CouponExchangeResult
import com.xx.reader.api.bean.NetResult
import com.xx.reader.api.listener.CommonCallback
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask

class FullFreeReadExchangeTaskListener(private val callback: CommonCallback<NetResult<CouponExchangeResult>>?) : ReaderJSONNetTaskListener {
    override fun onConnectionError(task: ReaderProtocolTask?, e: Exception?) {
        // Every failure uses -1 with the same user-facing retry message.
        callback?.onFailed(-1, "网络异常，请稍后再试")
    }

    override fun onConnectionRecieveData(task: ReaderProtocolTask?, jsonStr: String?, extra: Long) {
        if (TextUtils.isEmpty(jsonStr)) {
            callback?.onFailed(-1, "网络异常，请稍后再试")
            return
        }

        val type = FullFreeReadExchangeDataType().type
        val netResult: NetResult<CouponExchangeResult>? = Gson().fromJson(jsonStr, type)
        // A nonzero server code still counts as success here; only a null parse result fails.
        if (netResult != null) {
            callback?.onSuccess(netResult)
        } else {
            callback?.onFailed(-1, "网络异常，请稍后再试")
        }
    }
}
