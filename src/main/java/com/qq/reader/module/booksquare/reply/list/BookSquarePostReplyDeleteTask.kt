/*
 * Sends a request to delete one reply under a topic. The task's URL is built once, at
 * construction, from the old server base address with topicId and replyId appended as parameters.
 */
package com.qq.reader.module.booksquare.reply.list

import com.qq.reader.appconfig.OldServerUrl
import com.ixlefen.baseutil.appendParam
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask

class BookSquarePostReplyDeleteTask(
    topicId: String, replyId: String,
    listener: ReaderJSONNetTaskListener?
) : ReaderProtocolJSONTask(listener) {

    init {
        mUrl = (OldServerUrl.BASE_URL + "bookshortage/post/reply/delete")
            .appendParam("topicId", topicId)
            .appendParam("replyId", replyId)
    }
}
