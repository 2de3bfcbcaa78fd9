/*
 * Sets the task URL to the base mission URL plus activityType and cbid. No separator is added, so
 * the base URL must already end with one.
 */
package com.xx.reader.mission.task

import com.xx.reader.appconfig.ServerUrl
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask

class XXMissionTask(activityType : Int,cBid: String) : ReaderProtocolJSONTask() {
    init{
        val baseUrl = ServerUrl.Mission.monthTicketActivityUrl
        mUrl = baseUrl +"activityType=" + activityType + "&cbid=" + cBid
    }
}
