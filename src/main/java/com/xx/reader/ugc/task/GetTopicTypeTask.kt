/*
 * Requests the list of post types for one book, passing cbid as the only query parameter.
 */
package com.xx.reader.ugc.task

import com.xx.reader.appconfig.ServerUrl
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask

class GetTopicTypeTask(listener: ReaderJSONNetTaskListener?, cbid: String?) :
    ReaderProtocolJSONTask(listener) {

    init {
        // Kotlin string concatenation turns a null cbid into the text "null", giving "?cbid=null".
        mUrl = ServerUrl.BookClubCircle.postTypeListUrl + "?cbid=" + cbid
    }
}
