/*
 * Sends the given content as a JSON POST request to the server's bookshortage/post/create path,
 * and the base task delivers the result to the listener. The URL is set when the object is
 * created.
 */
package com.qq.reader.module.booksquare.post.commit

import com.qq.reader.appconfig.OldServerUrl
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask

class BookSquareCommitPostTask(
    val content: String?,
    listener: ReaderJSONNetTaskListener?
) :
    ReaderProtocolJSONTask(listener) {

    companion object {

        private const val TAG = "BookSquareCPTask"
    }

    init {
        mUrl = OldServerUrl.SERVER_URL + "bookshortage/post/create"
    }

    override fun getRequestContent(): String {
        // A null content sends an empty body rather than failing.
        return content ?: ""
    }

    override fun getContentType(): String {
        return "application/json"
    }

    override fun getRequestMethod(): String {
        return "POST"
    }
}
