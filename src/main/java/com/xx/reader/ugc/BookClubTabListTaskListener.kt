/*
 * Passes a network task's outcome to a book club tab list listener: errors become onFailed, and
 * received text is parsed by UgcService and passed to onSuccess.
 */
package com.xx.reader.ugc

import com.xx.reader.api.listener.BookClubTabListListener
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask

internal class BookClubTabListTaskListener(private val listener: BookClubTabListListener) : ReaderJSONNetTaskListener {

    override fun onConnectionError(readerProtocolTask: ReaderProtocolTask?, exception: Exception?) {
        // A null exception still gives the string "null", because Kotlin's toString accepts a
        // nullable receiver.
        listener.onFailed(exception.toString())
    }

    override fun onConnectionRecieveData(readerProtocolTask: ReaderProtocolTask?, response: String, fileSize: Long) {
        listener.onSuccess(UgcService.parseBookClubTabListModel(response))
    }
}
