/*
 * Builds the request that sets or clears the current user's agree (thumbs-up) on one post in a
 * topic, with the IDs and flag sent as URL query parameters.
 */
package com.qq.reader.module.booksquare.post

import com.qq.reader.appconfig.OldServerUrl
import com.ixlefen.baseutil.appendParam
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask

class BookSquarePostThumbUpTask(
    topicId: String,
    postId: String,
    agree: Boolean,
    listener: ReaderJSONNetTaskListener?
) : ReaderProtocolJSONTask(listener) {

    init {
        // The Boolean becomes "1" for agree and "0" for withdrawing it; the IDs are appended as
        // given.
        mUrl = "${OldServerUrl.BASE_URL}bookshortage/post/agree"
            .appendParam("topicId", topicId)
            .appendParam("postId", postId)
            .appendParam("agree", if (agree) "1" else "0")
    }
}
