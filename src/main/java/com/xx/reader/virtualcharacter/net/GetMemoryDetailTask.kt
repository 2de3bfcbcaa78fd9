/*
 * Requests one memory's details; the memory ID is the only query parameter, and the base JSON task
 * handles everything else.
 */
package com.xx.reader.virtualcharacter.net

import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask

open class GetMemoryDetailTask(val memoryId: String, listener: ReaderJSONNetTaskListener?) : ReaderProtocolJSONTask(listener) {

    private val TAG = "GetMemoryDetailTask"

    init {
        this.mUrl = VCServerUrl.memoryDetailUrl + "?memoryId=$memoryId"
    }
}
