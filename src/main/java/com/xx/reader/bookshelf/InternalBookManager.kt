/*
 * Fetches the internal book list from the server with a GET request and returns the parsed reply
 * as LiveData. The reply carries a code, a message and a list of books, each with an id, a title
 * and an author.
 */
package com.xx.reader.bookshelf

import androidx.lifecycle.MutableLiveData
import com.xx.reader.appconfig.ServerUrl
import com.xx.reader.common.IgnoreProguard
import com.xx.reader.net.NetReq
import com.xx.reader.net.NetResponse

object InternalBookManager {

    data class InternalBook(
        val bookid: Long,
        val title: String?,
        val author: String?,
    ):IgnoreProguard()

    class InternalBookResp : IgnoreProguard() {
        var code: Int? = 0
        var msg: String? = ""
        var data: MutableList<InternalBook>? = null
    }

    fun fetchInternalBooks(): MutableLiveData<NetResponse<InternalBookResp>> {
        val req = NetReq(InternalBookResp::class.java)
        req.setUrl(ServerUrl.BookShelf.innerBookListUrl)
        req.useGet()
        return req.loadWithLiveData()
    }
}
