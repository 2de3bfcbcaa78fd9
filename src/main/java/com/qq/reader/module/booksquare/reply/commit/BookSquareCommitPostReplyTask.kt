/*
 * Sends the reply-create request as a POST. The body is the JSON string given as content, sent as
 * application/json, and the outcome goes to the given listener.
 */
package com.qq.reader.module.booksquare.reply.commit

import com.qq.reader.appconfig.OldServerUrl
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask

/**
 * 回复帖子/回复回复 的网络请求 task
 */
class BookSquareCommitPostReplyTask(
    val content: String,
    listener: ReaderJSONNetTaskListener?
) : ReaderProtocolJSONTask(listener) {

    companion object {

        private const val TAG = "BookSquareCPRTask"
    }

    init {
        // The endpoint is fixed for every instance.
        mUrl = OldServerUrl.SERVER_URL + "bookshortage/post/reply/create"
    }

    override fun getContentType(): String {
        return "application/json"
    }

    override fun getRequestMethod(): String {
        return "POST"
    }

    override fun getRequestContent(): String {
        return content
    }

}
