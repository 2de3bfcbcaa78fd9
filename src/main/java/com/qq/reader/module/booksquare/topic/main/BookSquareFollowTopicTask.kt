/*
 * Builds the request that follows or unfollows a book-square topic by encoding topicId and the
 * follow flag into mUrl; the parent JSON task delivers the response to listener.
 */
package com.qq.reader.module.booksquare.topic.main

import com.qq.reader.appconfig.OldServerUrl
import com.ixlefen.baseutil.appendParam
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask

class BookSquareFollowTopicTask(topicId: String, follow: Boolean, listener: ReaderJSONNetTaskListener?) :
    ReaderProtocolJSONTask(listener) {

    companion object {
        private const val TAG = "BookSquareFTTask"
    }

    init {
        // The type parameter is "1" when following and "2" when unfollowing.
        mUrl = "${OldServerUrl.BOOK_SQUARE_SERVER_URL}bookshortage/topic/focus"
            .appendParam("topicId", topicId)
            .appendParam("type", if (follow) "1" else "2")

    }
}
