/*
 * Passes a paragraph comment list request's outcome to a ParaCommentListListener. Errors become
 * onFailed, and received text is parsed by UgcService and passed to onSuccess.
 */
package com.xx.reader.ugc

import com.xx.reader.api.listener.ParaCommentListListener
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask

internal class ParagraphCommentListTaskListener(private val listener: ParaCommentListListener) : ReaderJSONNetTaskListener {

    override fun onConnectionError(task: ReaderProtocolTask?, exception: Exception?) {
        // Only the exception text is reported, with no numeric code. A null exception gives
        // "null".
        listener.onFailed(exception.toString())
    }

    override fun onConnectionRecieveData(task: ReaderProtocolTask, response: String, fileSize: Long) {
        listener.onSuccess(UgcService.parseParaCommentListModel(response))
    }
}
