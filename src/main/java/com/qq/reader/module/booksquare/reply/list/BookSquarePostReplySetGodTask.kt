/*
 * Sends a request that sets or clears a reply's top status within a topic, and the listener gets
 * the JSON result.
 */
package com.qq.reader.module.booksquare.reply.list

import com.qq.reader.appconfig.OldServerUrl
import com.ixlefen.baseutil.appendParam
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask

/**
 * 设置，取消设置评论大神
 * */
class BookSquarePostReplySetGodTask(
    topicId: String,
    replyId: String,
    top: Boolean,
    listener: ReaderJSONNetTaskListener?
) :
    ReaderProtocolJSONTask(listener) {
    init {
        // Query order is topicId, replyId, then top, which is sent as 1 for true and 0 for false.
        mUrl = "${OldServerUrl.BOOK_SHORTAGE_BASE_URL}bookshortage/post/reply/top"
            .appendParam("topicId", topicId)
            .appendParam("replyId", replyId)
            .appendParam("top", if (top) "1" else "0")
    }
}
