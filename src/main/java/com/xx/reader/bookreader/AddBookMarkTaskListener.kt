/*
 * Turns the outcome of the add-bookmark network task into exactly one call on the optional
 * CommonCallback, and logs each branch. An empty body, JSON that Gson cannot parse, or a null
 * parse result each fail with -1. A nonzero server code fails with that code and the server
 * message. Code 0 passes the data field on.
 */
package com.xx.reader.bookreader

import android.text.TextUtils
import com.google.gson.Gson
import com.qq.reader.component.logger.Logger
import com.xx.reader.api.bean.AddBookMarkResponse
import com.xx.reader.api.bean.NetResult
import com.xx.reader.api.listener.CommonCallback
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask

class AddBookMarkTaskListener(private val callback: CommonCallback<AddBookMarkResponse>?) :
    ReaderJSONNetTaskListener {

    override fun onConnectionError(task: ReaderProtocolTask?, e: Exception?) {
        Logger.e("ContentServiceImpl", "ContentServiceImpl.addBookMark()-> onConnectionError(): e=${e?.message}", true)
        callback?.onFailed(-1, "connection exception.")
    }

    override fun onConnectionRecieveData(task: ReaderProtocolTask?, response: String?, extra: Long) {
        // TextUtils.isEmpty is true for both null and an empty body, so neither reaches Gson.
        if (TextUtils.isEmpty(response)) {
            callback?.onFailed(-1, "json parse exception.")
            Logger.e("ContentServiceImpl", "ContentServiceImpl.addBookMark()-> 返回结果为null", true)
            return
        }

        // The TypeToken subclass supplies the full parameterized type, so data is built as an
        // AddBookMarkResponse rather than a generic map.
        val type = AddBookMarkResponseType().type
        // A parse exception is logged and turned into null, so it falls into the same failure
        // branch below.
        val netResult: NetResult<AddBookMarkResponse>? = try {
            Gson().fromJson(response, type)
        } catch (e: Exception) {
            Logger.e("ContentServiceImpl", "ContentServiceImpl.addBookMark()-> json解析异常，e=${e.message}", true)
            null
        }

        if (netResult == null) {
            Logger.e("ContentServiceImpl", "ContentServiceImpl.addBookMark()-> e: netResult==null", true)
            callback?.onFailed(-1, "json parse exception.")
            return
        }
        // Example: {"code":5} with no msg gives onFailed(5, "json parse exception."), because the
        // fallback text replaces a missing message.
        if (netResult.code != 0) {//获取服务端返回数据出错
            Logger.e("ContentServiceImpl", "ContentServiceImpl.addBookMark()-> netResult.code=${netResult.code}", true)
            callback?.onFailed(netResult.code, netResult.msg ?: "json parse exception.")
        } else {//成功
            Logger.i("ContentServiceImpl", "ContentServiceImpl.addBookMark()-> 添加书签成功", true)
            // data is passed on as parsed, so code 0 with no data still counts as success.
            callback?.onSuccess(netResult.data)
        }
    }
}
