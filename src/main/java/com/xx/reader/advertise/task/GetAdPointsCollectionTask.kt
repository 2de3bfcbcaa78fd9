/*
 * A JSON protocol task that sets its request URL to ServerUrl.newReadTaskUrl at construction and
 * reports back through the given listener.
 */
package com.xx.reader.advertise.task

import com.xx.reader.appconfig.ServerUrl
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask

class GetAdPointsCollectionTask(listener : ReaderJSONNetTaskListener?): ReaderProtocolJSONTask(listener) {
    init {
        mUrl = ServerUrl.newReadTaskUrl
    }
}
