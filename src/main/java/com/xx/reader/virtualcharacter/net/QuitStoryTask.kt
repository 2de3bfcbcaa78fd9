/*
 * Leaves the current story in a room, with the room ID as the only query parameter on the story
 * exit URL.
 */
package com.xx.reader.virtualcharacter.net

import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask

/**
 *功能：退出剧情情节
 */
open class QuitStoryTask (
    val roomId: String,
    listener: ReaderJSONNetTaskListener?
) : ReaderProtocolJSONTask(listener) {

    init {
        this.mUrl = VCServerUrl.Story.exitUrl + "?roomId=$roomId"
    }

}
