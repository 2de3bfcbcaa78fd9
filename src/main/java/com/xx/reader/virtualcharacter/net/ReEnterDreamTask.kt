/*
 * Re-enters the private chat for one room, with the room ID as the only query parameter on the
 * restart endpoint URL.
 */
package com.xx.reader.virtualcharacter.net

import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask

/**
 * 重新进入私聊
 */
open class ReEnterDreamTask(
    val roomId: String,
    listener: ReaderJSONNetTaskListener?
) : ReaderProtocolJSONTask(listener) {

    private val TAG = "ReEnterDreamTask"

    init {
        this.mUrl = VCServerUrl.restartUrl + "?roomId=${roomId}"
    }
}
