/*
 * Fetches first-launch recommendation data from ServerUrl.oldUserFirstStartPageUrl; unlike its
 * siblings, it calls the no-argument super constructor and registers the listener in init.
 */
package com.qq.reader.common.readertask.protocol

import com.xx.reader.appconfig.ServerUrl
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask

/**
 * 首次进入app推荐数据
 */
class FirstStartPageTaskTask(listener: ReaderJSONNetTaskListener) : ReaderProtocolJSONTask() {

    init {
        mUrl = ServerUrl.oldUserFirstStartPageUrl
        registerNetTaskListener(listener)
    }
}
