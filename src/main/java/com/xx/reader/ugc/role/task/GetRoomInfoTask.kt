/*
 * Builds a JSON protocol request for role room info, setting its URL at construction to the
 * room-info endpoint with cbid as a query parameter, and hands the listener to the base task.
 */
package com.xx.reader.ugc.role.task

import com.xx.reader.appconfig.ServerUrl
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask

open class GetRoomInfoTask(cbid: String, listener: ReaderJSONNetTaskListener?) :
    ReaderProtocolJSONTask(listener) {

    init {
        this.mUrl = ServerUrl.Role.initRoomInfoUrl + "?cbid=$cbid"
    }
}
