/*
 * Builds the request that deletes a book-square topic; the constructor sets mUrl to the topic
 * delete endpoint with topicId appended as a query parameter, and the inherited JSON task reports
 * to listener.
 */
package com.qq.reader.module.booksquare.topic.main

import com.qq.reader.appconfig.OldServerUrl
import com.ixlefen.baseutil.appendParam
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask

class BookSquareDeleteTopicTask(topicId: String, listener: ReaderJSONNetTaskListener?) :
    ReaderProtocolJSONTask(listener) {
    init {
        mUrl = "${OldServerUrl.BOOK_SQUARE_SERVER_URL}bookshortage/topic/delete"
            .appendParam("topicId", topicId)
    }
}
