/*
 * Defines a JSON protocol task that fetches a book's chapter list, with the URL formed by
 * appending cbid to a base URL.
 */
package com.xx.reader.bookreader

import com.xx.reader.appconfig.ServerUrl
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask

class GetChapterListTask(val cbid: Long?, listener: ReaderJSONNetTaskListener) : ReaderProtocolJSONTask() {
    init {
        // If cbid is null, cbid?.toString() yields null, and Kotlin string concatenation then
        // appends the text "null" to the base URL.
        mUrl = ServerUrl.ReadPage.chapterListByBookUrl + cbid?.toString();
        registerNetTaskListener(listener)
    }
}
