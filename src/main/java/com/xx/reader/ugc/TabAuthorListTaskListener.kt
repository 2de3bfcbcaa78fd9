/*
 * Passes the raw reply straight to UgcService.parseBookClubTabAuthorListModel and sends its result
 * to onSuccess; no code check happens here, and connection errors reach onFailed as exception
 * text.
 */
package com.xx.reader.ugc

import com.xx.reader.api.listener.BookClubAuthorListListener
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask

class TabAuthorListTaskListener(listener: BookClubAuthorListListener) : ReaderJSONNetTaskListener {

    private val listener = listener

    override fun onConnectionError(t: ReaderProtocolTask?, e: Exception?) {
        listener.onFailed(e.toString())
    }

    override fun onConnectionRecieveData(t: ReaderProtocolTask?, str: String, l: Long) {
        listener.onSuccess(UgcService.parseBookClubTabAuthorListModel(str))
    }
}
