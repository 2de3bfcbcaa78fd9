/*
 * Builds the request that follows or unfollows a user: the user/focus URL gets focusedUid set to
 * uid, and focused set to 1 when isFollow is true, else 0; responses go to the listener.
 */
package com.qq.reader.module.booksquare

import com.qq.reader.appconfig.OldServerUrl
import com.ixlefen.baseutil.appendParam
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask

class BookSquareFollowPostPublisherTask(
        uid: String,
        isFollow: Boolean,
        listener: ReaderJSONNetTaskListener?
) :
        ReaderProtocolJSONTask(listener) {
    init {
        mUrl = appendParam(
                OldServerUrl.BASE_URL + "user/focus"
                , "focusedUid", uid)
        mUrl =
                appendParam(mUrl!!, "focused", if (isFollow) "1" else "0")
    }
}
