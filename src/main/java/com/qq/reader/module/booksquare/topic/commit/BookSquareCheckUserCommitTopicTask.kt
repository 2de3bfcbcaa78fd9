/*
 * Configures the inherited JSON protocol task to request bookshortage/checkUserStatus on the old
 * server base URL with type set to 1, passing the listener to the parent.
 */
package com.qq.reader.module.booksquare.topic.commit

import com.qq.reader.appconfig.OldServerUrl
import com.ixlefen.baseutil.appendParam
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask

class BookSquareCheckUserCommitTopicTask(listener: ReaderJSONNetTaskListener?) :
    ReaderProtocolJSONTask(listener) {
    init {
        mUrl = appendParam("${OldServerUrl.BASE_URL}bookshortage/checkUserStatus", "type", "1")
    }
}
