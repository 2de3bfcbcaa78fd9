/*
 * Defines a JSON protocol task whose URL is formatted from a book-info template using cbid, with
 * the given listener registered at construction.
 */
package com.xx.reader.bookreader

import com.xx.reader.appconfig.ServerUrl
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask

class GetBookInfoTask(val cbid: Long?, listener: ReaderJSONNetTaskListener) : ReaderProtocolJSONTask() {
    init {
        // The URL must be set in init, before the task is queued, because the base task reads mUrl
        // when it runs.
        mUrl = String.format(ServerUrl.ReadPage.queryBookInfoUrl, cbid)
        registerNetTaskListener(listener)
    }
}
