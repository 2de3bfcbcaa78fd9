package com.qq.reader.audio.player

import com.qq.reader.appconfig.OldServerUrl
import com.ixlefen.component.businesstask.ordinal.NetTaskListener
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask

/** Asks for the audio player's detail of a recording (adid) and / or the text book read aloud (bid). */
class RequestAudioDetailTask(realId: String, ttsId: String, listener: NetTaskListener) : ReaderProtocolJSONTask(listener) {
    init {
        mUrl = OldServerUrl.SERVER_URL + "audio/detail?adid=" + realId + "&bid=" + ttsId
    }
}
