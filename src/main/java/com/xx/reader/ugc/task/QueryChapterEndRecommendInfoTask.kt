/*
 * Requests chapter-end recommendation data for one book by filling bookId into the URL pattern;
 * the reply goes to the listener.
 */
package com.xx.reader.ugc.task

import com.xx.reader.appconfig.ServerUrl
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask

class QueryChapterEndRecommendInfoTask(bookId: Long?, listener: ReaderJSONNetTaskListener) : ReaderProtocolJSONTask(listener) {

    init {
        mUrl = String.format(ServerUrl.ReadPage.chapterOverRecommendUrl, bookId)
    }
}
