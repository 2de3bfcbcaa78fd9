/*
 * Request task that POSTs a caller-supplied body as application/json to a caller-supplied URL.
 * refreshHeader is overridden with an empty body, so it adds no headers. A null content is sent as
 * an empty string, as happens when the SDK token is null.
 */
package com.qq.reader.common.ostar

import com.ixlefen.component.businesstask.ordinal.ReaderEncodingMap
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask

class OstarExchangeConfigTask(url: String, private val content: String?, listener: ReaderJSONNetTaskListener) : ReaderProtocolJSONTask(listener) {

    init {
        mUrl = url
    }

    override fun getRequestContent(): String {
        return content ?: ""
    }

    override fun refreshHeader(headers: java.util.HashMap<String, String>?) {
        // 不添加基础请求头
    }

    override fun getContentType(): String {
        return "application/json"
    }


    override fun getRequestMethod(): String {
        return "POST"
    }


}
