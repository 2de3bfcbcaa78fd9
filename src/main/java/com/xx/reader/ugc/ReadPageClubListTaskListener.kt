/*
 * Logs the raw reply under the "UgcService" tag, then hands it to UgcService.parseReadPageClubList
 * and passes the parsed result to onSuccess; connection errors reach onFailed as the exception's
 * text.
 */
package com.xx.reader.ugc

import com.qq.reader.component.logger.Logger
import com.xx.reader.api.listener.BookClubListForReadPageListener
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask

/**
 * 阅读页的俱乐部列表任务
 */
class ReadPageClubListTaskListener(listener: BookClubListForReadPageListener) : ReaderJSONNetTaskListener {

    private val listener: BookClubListForReadPageListener = listener

    override fun onConnectionError(t: ReaderProtocolTask?, e: Exception?) {
        listener.onFailed(e.toString())
    }

    override fun onConnectionRecieveData(t: ReaderProtocolTask?, str: String, l: Long) {
        // Logged before parsing, so the body shows up even when parsing throws.
        Logger.d("UgcService", "getReadPageClubList str ${str}")

        listener.onSuccess(UgcService.parseReadPageClubList(str))
    }
}
