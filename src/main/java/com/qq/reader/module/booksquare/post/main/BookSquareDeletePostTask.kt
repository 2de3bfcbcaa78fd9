/*
 * Sends a request to delete one post. The init block builds the request URL from the topicId and
 * postId query parameters, and ReaderProtocolJSONTask reports the result to the optional listener.
 */
package com.qq.reader.module.booksquare.post.main

import com.qq.reader.appconfig.OldServerUrl
import com.ixlefen.baseutil.appendParam
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask

class BookSquareDeletePostTask(topicId: String, postId: String, listener: ReaderJSONNetTaskListener?) : ReaderProtocolJSONTask(listener) {

    init {
        mUrl = (OldServerUrl.BOOK_SQUARE_SERVER_URL + "bookshortage/post/delete").appendParam("topicId", topicId).appendParam("postId", postId)
    }
}
