/*
 * Sends a request that records an agree or disagree vote on a reply within a topic, and the
 * listener gets the JSON result.
 */
package com.qq.reader.module.booksquare.reply.list

import com.qq.reader.appconfig.OldServerUrl
import com.ixlefen.baseutil.appendParam
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask

/**
 * 顶踩评论
 * */
class BookSquarePostReplyThumbUpTask(
    topicId: String,
    replyId: String,
    agree: Boolean,
    listener: ReaderJSONNetTaskListener?
) :
    ReaderProtocolJSONTask(listener) {
    init {
        // Query order is topicId, replyId, then agree, which is sent as 1 for true and 0 for
        // false.
        mUrl = "${OldServerUrl.BOOK_SHORTAGE_BASE_URL}bookshortage/post/reply/agree"
            .appendParam("topicId", topicId)
            .appendParam("replyId", replyId)
            .appendParam("agree", if (agree) "1" else "0")
    }
}
