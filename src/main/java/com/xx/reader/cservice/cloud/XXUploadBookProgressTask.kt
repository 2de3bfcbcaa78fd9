/*
 * Uploads reading progress for a list of books. The constructor stores the request, and init sets
 * the bookshelf progress URL and registers the optional listener. The base task then calls the
 * overrides to send the request as a JSON POST body built by Gson.
 */
package com.xx.reader.cservice.cloud

import com.google.gson.Gson
import com.xx.reader.appconfig.ServerUrl
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask
import java.io.Serializable

class XXUploadBookProgressTask constructor(
    requestInfo: RequestInfo,
    listener: ReaderJSONNetTaskListener? = null
) :
    ReaderProtocolJSONTask() {

    var requestInfo: RequestInfo = requestInfo

    class RequestInfo : Serializable {
        var books: List<BookProgressInfo>? = null
    }

    class BookProgressInfo : Serializable {
        var ccid: Long? = null
        var bookId: Long? = null
        var offset: Int? = null
        var resType: Int? = null
        var updatetime: Long? = null
    }

    init {
        setUrl(ServerUrl.BookShelf.readingProcessAddUrl)
        registerNetTaskListener(listener)
    }

    override fun getRequestContent(): String {
        // A default Gson leaves out null fields, so any unset BookProgressInfo value is absent
        // from the body.
        return Gson().toJson(requestInfo)
    }

    override fun getContentType(): String {
        return "application/json"
    }

    override fun getRequestMethod(): String {
        return "POST"
    }
}
