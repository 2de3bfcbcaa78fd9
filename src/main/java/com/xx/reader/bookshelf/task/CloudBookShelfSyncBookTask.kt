/*
 * Sets up a POST request with a JSON content type aimed at ServerUrl.BookShelf.syncUrl. The
 * constructor fixes the URL, logs it and sets failedType to 1. No request body is built here.
 */
package com.xx.reader.bookshelf.task

import com.qq.reader.component.logger.Logger
import com.xx.reader.appconfig.ServerUrl
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask

class CloudBookShelfSyncBookTask(listener: ReaderJSONNetTaskListener?) :
    ReaderProtocolJSONTask(listener) {

    init {
        mUrl = ServerUrl.BookShelf.syncUrl
        Logger.i("CloudBookShelfSynBookTask", mUrl)
        failedType = 1
    }

    override fun getRequestMethod(): String {
        return "POST"
    }

    override fun getContentType(): String {
        return "application/json"
    }
}
