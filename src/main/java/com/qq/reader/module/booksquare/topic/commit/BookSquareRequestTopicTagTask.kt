/*
 * Configures the inherited JSON protocol task to request bookshortage/topic/tags on the old server
 * base URL with no extra parameters, passing the listener to the parent.
 */
package com.qq.reader.module.booksquare.topic.commit

import com.qq.reader.appconfig.OldServerUrl
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask

class BookSquareRequestTopicTagTask(listener: ReaderJSONNetTaskListener?) :
    ReaderProtocolJSONTask(listener) {
    init {
        mUrl = OldServerUrl.BASE_URL + "bookshortage/topic/tags"
    }

    companion object {
        private const val TAG = "BookSquareRTTTask"
    }
}
