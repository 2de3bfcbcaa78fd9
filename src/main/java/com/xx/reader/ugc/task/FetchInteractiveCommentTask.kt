/*
 * Requests data for one chapter from a URL pattern filled with bid and then cid, in that order.
 * The reply goes to the listener passed to the base task.
 */
package com.xx.reader.ugc.task

import com.xx.reader.appconfig.ServerUrl
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask

class FetchInteractiveCommentTask(
    bid: Long?,
    cid: Long?,
    listener: ReaderJSONNetTaskListener
) : ReaderProtocolJSONTask(listener) {
    init {
        mUrl = String.format(ServerUrl.ParamComment.paraUgcSummaryUrl, bid, cid)
    }
}
