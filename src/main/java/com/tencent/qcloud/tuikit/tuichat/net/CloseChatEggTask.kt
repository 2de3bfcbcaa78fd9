/*
 * Task that closes an egg in a room, with both ids added as query parameters: room r1 and egg 3
 * give closeEgg?roomId=r1&eggId=3.
 */
package com.tencent.qcloud.tuikit.tuichat.net

import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask

open class CloseChatEggTask(val roomId: String,
                            val eggId: Int,
                            listener: ReaderJSONNetTaskListener?) : ReaderProtocolJSONTask(listener) {
    init {
        mUrl = ChatServerUrl.CHAT_CLOSE_SKY_EGG + "?roomId=$roomId&eggId=$eggId"
    }
}
