/*
 * Passes an interactive comment request's outcome to a CommonCallback. Errors become onFailed with
 * -1, and received text is parsed by UgcService and handed to onSuccess without any check of a
 * status code here.
 */
package com.xx.reader.ugc

import com.xx.reader.api.bean.role.InteractiveCommentBean
import com.xx.reader.api.listener.CommonCallback
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask

internal class InteractiveCommentTaskListener(private val callback: CommonCallback<InteractiveCommentBean>) : ReaderJSONNetTaskListener {
    override fun onConnectionError(readerProtocolTask: ReaderProtocolTask?, exeception: Exception?) {
        // A null exception still gives the string "null" through Kotlin's nullable toString.
        callback.onFailed(-1, exeception.toString())
    }

    override fun onConnectionRecieveData(readerProtocolTask: ReaderProtocolTask?, response: String, byte: Long) {
        callback.onSuccess(UgcService.parseInteractiveComment(response))
    }
}
