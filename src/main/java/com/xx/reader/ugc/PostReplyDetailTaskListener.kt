/*
 * Hands the raw reply body to UgcService.parsePostReplyDetailModel and passes its result to
 * onSuccess without checking any code here; connection errors go to onFailed as exception text.
 */
package com.xx.reader.ugc

import com.xx.reader.api.listener.PostReplyDetailListListener
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask

class PostReplyDetailTaskListener(listener: PostReplyDetailListListener) : ReaderJSONNetTaskListener {

    private val listener = listener


    override fun onConnectionError(t: ReaderProtocolTask?, e: Exception?) {
        listener.onFailed(e.toString())
    }

    override fun onConnectionRecieveData(t: ReaderProtocolTask?, str: String, l: Long) {
        listener.onSuccess(UgcService.parsePostReplyDetailModel(str))
    }
}
