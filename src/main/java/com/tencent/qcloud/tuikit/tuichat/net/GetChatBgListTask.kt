/*
 * Task that fetches a room's chat background list, passing roomId as the only query parameter on
 * the list URL.
 */
package com.tencent.qcloud.tuikit.tuichat.net

import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask

open class GetChatBgListTask(val roomId:String, listener: ReaderJSONNetTaskListener?): ReaderProtocolJSONTask(listener) {
    init {
        mUrl = ChatServerUrl.CHAT_BG_LIST + "?roomId=$roomId"
    }
}
