/*
 * Builds the request that checks the user's status for committing a post, using a fixed type
 * parameter; the listener receives the JSON response.
 */
package com.qq.reader.module.booksquare.post.commit

import com.qq.reader.appconfig.OldServerUrl
import com.ixlefen.baseutil.appendParam
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask

class BookSquareCheckUserCommitPostTask(listener: ReaderJSONNetTaskListener?) :
    ReaderProtocolJSONTask(listener) {

    init {
        // The type parameter is always "2"; no other input goes into the URL.
        mUrl = "${OldServerUrl.BASE_URL}bookshortage/checkUserStatus".appendParam(
            "type", "2"
        )
    }
}
