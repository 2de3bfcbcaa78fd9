/*
 * Requests the role audio list of one chapter, filling bid and then cid into the URL pattern; the
 * reply goes to the listener.
 */
package com.xx.reader.ugc.task

import com.xx.reader.appconfig.ServerUrl
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask

class QueryChapterRoleAudioInfoTask(bid: Long?, cid: Long?, listener: ReaderJSONNetTaskListener) :
    ReaderProtocolJSONTask(listener) {
    init {
        mUrl = String.format(ServerUrl.ReadPage.roleAudioListUrl, bid, cid)
    }
}
