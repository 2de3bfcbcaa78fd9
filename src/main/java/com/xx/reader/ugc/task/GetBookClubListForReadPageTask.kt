/*
 * Asks the server for the book club list shown on the reading page of one book, using a GET
 * request with cbid and position in the query string.
 */
package com.xx.reader.ugc.task

import com.xx.reader.appconfig.ServerUrl
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask

class GetBookClubListForReadPageTask(
    private val cbid: String,
    private val position: Int,
    listener: ReaderJSONNetTaskListener?
) : ReaderProtocolJSONTask(listener) {

    init {
        // Values are appended as they are, without encoding: cbid "123" and position 2 give
        // goBookClubUrl + "?cbid=123&position=2".
        mUrl = ServerUrl.BookClubCircle.goBookClubUrl + "?cbid=" + cbid + "&position=" + position
    }

    override fun getRequestMethod(): String {
        return "GET"
    }

    override fun getContentType(): String {
        return "application/json"
    }
}
