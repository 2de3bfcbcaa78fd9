/*
 * A mutable set of request settings that NetReq fills and SyncReq reads. A non-empty file list
 * selects a multipart upload; otherwise SyncReq sends a raw request with the chosen method string.
 */
package com.xx.reader.net

import com.ixlefen.component.businesstask.ordinal.ReaderEncodingMap

class NetQuestParams {
    var url: String? = null
    var requestMethod = "GET"
    val postString: StringEntity? = null
    var headers: ReaderEncodingMap? = null
    var formFileEntityList: ArrayList<FileEntity>? = null
        //FileEntity
    //System Headers
    val useSysHeader = true

    override fun toString(): String =
        "NetQuestParams(url=$url, requestMethod='$requestMethod', postString=$postString, headers=$headers, formFileEntityList=$formFileEntityList, useSysHeader=$useSysHeader)"
}
