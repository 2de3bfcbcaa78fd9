/*
 * JSON task that fetches from ServerUrl.youngerTimeLimitUrl, with the listener passed to the
 * superclass and no extra headers or parameters added.
 */
package com.qq.reader.common.readertask.protocol

import com.xx.reader.appconfig.ServerUrl
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask

/**
 * 去拉取背后的时间段配置数据
 */

class YoungerModeLimitTimeConfigTask (listener: ReaderJSONNetTaskListener) : ReaderProtocolJSONTask(listener) {

    init {
        mUrl = ServerUrl.youngerTimeLimitUrl
    }
}
