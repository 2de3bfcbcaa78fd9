/*
 * Turns a JSON response into a ChapterOverInfo for an optional callback. Code 0 delivers the
 * parsed data. Empty text and null parse results fail with -1, and a nonzero server code is
 * forwarded as the failure code.
 */
package com.xx.reader.ugc

import android.text.TextUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.xx.reader.api.bean.ChapterOverInfo
import com.xx.reader.api.bean.NetResult
import com.xx.reader.api.listener.CommonCallback
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask

internal class ChapterOverInfoTaskListener(private val callback: CommonCallback<ChapterOverInfo>?) : ReaderJSONNetTaskListener {

    override fun onConnectionError(readerProtocolTask: ReaderProtocolTask?, exeception: Exception?) {
        this.callback?.onFailed(-1, "request exception.")
    }

    override fun onConnectionRecieveData(readerProtocolTask: ReaderProtocolTask?, response: String?, time: Long) {

        // Checked first, because Gson returns null rather than an object for empty input.
        if (TextUtils.isEmpty(response)) {
            this.callback?.onFailed(-1, "response parse exception.")
            return
        }

        val type = object : TypeToken<NetResult<ChapterOverInfo>>() {}.type
        // The TypeToken keeps the generic argument, so the data field is built as ChapterOverInfo.
        val netResult: NetResult<ChapterOverInfo> = Gson().fromJson<NetResult<ChapterOverInfo>>(response, type)
                ?: run {
                    this.callback?.onFailed(-1, "response parse exception.")
                    return
                }

        // For example, code 2 calls onFailed(2, ...), and code 0 calls onSuccess with whatever
        // data holds.
        if (netResult.code == 0) {
            this.callback?.onSuccess(netResult.data)
        } else {
            this.callback?.onFailed(netResult.code, "response parse exception.")
        }
    }
}
