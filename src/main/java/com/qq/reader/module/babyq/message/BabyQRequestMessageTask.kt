/*
 * Request task for BabyQ message resources. The URL helper builds the query from the tab name, tab
 * type, book ids and closed-message config, and the finished URL is logged.
 */
package com.qq.reader.module.babyq.message

import com.qq.reader.appconfig.AppUrlConfig
import com.qq.reader.common.utils.YWUrlUtil
import com.qq.reader.component.logger.Logger
import com.ixlefen.component.businesstask.ordinal.NetTaskListener
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask

class BabyQRequestMessageTask(
    tabName: String,
    tabType: String,
    bids: String,
    msgConfig: String,
    listener: NetTaskListener
) : ReaderProtocolJSONTask(listener) {

    init {
        mUrl =
            YWUrlUtil.from("${AppUrlConfig.BASE_URL}helper/resource")
                .appendParam("tabname", if (tabName == "usercenter") "select" else tabName)
                .appendParam("tabtype", tabType)
                .appendParam("bids", bids)
                .appendParam("closeMsg", msgConfig)
                .toString()
        Logger.i(TAG, "init | mUrl = $mUrl", true)
    }

    companion object {
        private const val TAG = "BabyQRequestMessageTask"
    }

}
