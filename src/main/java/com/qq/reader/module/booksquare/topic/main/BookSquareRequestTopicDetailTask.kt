/*
 * Builds the request for a book-square topic's details by setting mUrl to the detail endpoint with
 * topicId as a query parameter; the inherited JSON task reports results to listener.
 */
package com.qq.reader.module.booksquare.topic.main

import com.qq.reader.appconfig.OldServerUrl
import com.ixlefen.baseutil.appendParam
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask

class BookSquareRequestTopicDetailTask(topicId: String, listener: ReaderJSONNetTaskListener?) :
    ReaderProtocolJSONTask(listener) {

    companion object {
        private const val TAG = "BookSquareRTDTask"
    }

    init {
        mUrl = "${OldServerUrl.BOOK_SQUARE_SERVER_URL}bookshortage/topic/detail"
            .appendParam("topicId", topicId)
    }
}
