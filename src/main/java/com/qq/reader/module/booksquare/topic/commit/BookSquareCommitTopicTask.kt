/*
 * Sends the supplied content to bookshortage/topic/create as the body of a POST through the
 * inherited post-gzip JSON task, overriding the parent's request content, content type and method.
 */
package com.qq.reader.module.booksquare.topic.commit

import com.qq.reader.appconfig.OldServerUrl
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolPostGzipJSONTask

class BookSquareCommitTopicTask(val content: String?, listener: ReaderJSONNetTaskListener?) :
    ReaderProtocolPostGzipJSONTask(listener) {
    init {
        mUrl = "${OldServerUrl.BASE_URL}bookshortage/topic/create"
    }

    override fun getRequestContent(): String {
        // A null content posts an empty body instead of failing.
        return content ?: ""
    }

    override fun getContentType(): String {
        return "application/json"
    }

    override fun getRequestMethod(): String {
        return "POST"
    }

    companion object {
        private const val TAG = "BookSquareCTTask"
    }

}
