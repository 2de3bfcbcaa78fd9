/*
 * Turns a JSON response into a ChapterEndRecommendInfo for an optional callback. Code 0 delivers
 * the parsed data. Empty text and unparsable text fail with -1, and a nonzero server code is
 * passed through unchanged.
 */
package com.xx.reader.ugc

import android.text.TextUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.xx.reader.api.bean.ChapterEndRecommendInfo
import com.xx.reader.api.bean.NetResult
import com.xx.reader.api.listener.CommonCallback
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask

internal class ChapterEndRecommendInfoTaskListener(private val callback: CommonCallback<ChapterEndRecommendInfo>?) : ReaderJSONNetTaskListener {

    override fun onConnectionError(readerProtocolTask: ReaderProtocolTask?, exeception: Exception?) {
        this.callback?.onFailed(-1, "request exception.")
    }

    override fun onConnectionRecieveData(readerProtocolTask: ReaderProtocolTask?, response: String?, byte: Long) {

        // Checked before Gson, because Gson turns null or empty input into a null result rather
        // than an object.
        if (TextUtils.isEmpty(response)) {
            this.callback?.onFailed(-1, "response parse exception.")
            return
        }

        // The anonymous TypeToken subclass keeps the generic argument, so Gson builds NetResult
        // with typed data instead of a raw map.
        val type = object : TypeToken<NetResult<ChapterEndRecommendInfo>>() {}.type
        val netResult = Gson().fromJson<NetResult<ChapterEndRecommendInfo>>(response, type)
        if (netResult == null) {
            this.callback?.onFailed(-1, "response parse exception.")
            return
        }

        // For example, code 0 calls onSuccess with the data, even if that data is null, while code
        // 5 calls onFailed(5, ...).
        if (netResult.code == 0) {
            this.callback?.onSuccess(netResult.data)
        } else {
            this.callback?.onFailed(netResult.code, "response parse exception.")
        }
    }
}
