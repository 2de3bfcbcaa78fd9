/*
 * Network task for the reading withdraw endpoint. The constructor builds mUrl from
 * OldServerUrl.BASE_URL and the Param values, and passes the listener to ReaderProtocolJSONTask.
 */
package com.qq.reader.common.mission.readtime

import com.qq.reader.appconfig.OldServerUrl
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask
import java.net.URLEncoder

class RequestReadTimeWithdrawTask : ReaderProtocolJSONTask {

    data class Param(
        val bid: String,
        val cid: String,
        val bookName: String,
    )

    constructor(p: Param, listener: ReaderJSONNetTaskListener?) : super(listener) {
        /**
         * Each value is URL-encoded as UTF-8, so an & or a space in bookName cannot break the
         * query string.
         */
        mUrl = OldServerUrl.BASE_URL + "reading/withdraw?bid=${URLEncoder.encode(p.bid, "UTF-8")}&cid=${URLEncoder.encode(p.cid, "UTF-8")}&bookName=${URLEncoder.encode(p.bookName, "UTF-8")}"
    }
}
