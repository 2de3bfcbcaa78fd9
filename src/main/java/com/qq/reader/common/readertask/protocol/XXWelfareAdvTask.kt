/*
 * JSON task whose only setup is pointing mUrl at ServerUrl.betaWelfareUrl; the listener goes
 * straight to the superclass constructor.
 */
package com.qq.reader.common.readertask.protocol

import com.xx.reader.appconfig.ServerUrl
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask

class XXWelfareAdvTask(listener: ReaderJSONNetTaskListener) : ReaderProtocolJSONTask(listener) {
    init {
        mUrl = ServerUrl.betaWelfareUrl
    }
}
