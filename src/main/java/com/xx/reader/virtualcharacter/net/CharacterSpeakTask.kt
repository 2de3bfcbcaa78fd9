/*
 * Builds a group-chat request whose character and room IDs both travel in the query string, e.g.
 * ?characterId=c1&roomId=r1.
 */
package com.xx.reader.virtualcharacter.net

import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask

/**
 * 多人聊天
 */
open class CharacterSpeakTask(
    val roomId: String,
    val characterId: String,
    listener: ReaderJSONNetTaskListener?
) : ReaderProtocolJSONTask(listener) {

    init {
        this.mUrl = VCServerUrl.groupChatUrl + "?characterId=${characterId}&roomId=${roomId}"
    }
}
