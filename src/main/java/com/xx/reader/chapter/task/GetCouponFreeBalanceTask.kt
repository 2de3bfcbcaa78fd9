/*
 * Builds a JSON protocol task whose URL is the purchase free-balance URL formatted with cbid, and
 * attaches the given listener to it.
 */
package com.xx.reader.chapter.task

import com.xx.reader.appconfig.ServerUrl
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask

class GetCouponFreeBalanceTask(val cbid: String, listener: ReaderJSONNetTaskListener): ReaderProtocolJSONTask(){
    init {
        mUrl = String.format(ServerUrl.Purchase.freeBalanceUrl, cbid)
        registerNetTaskListener(listener)
    }
}
