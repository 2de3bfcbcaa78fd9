package com.qq.reader.audio.player

import com.qq.reader.appconfig.OldServerUrl
import com.ixlefen.component.businesstask.ordinal.NetTaskListener
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask

/** Asks for the books to recommend beside a recording (adid) or a book read aloud (bid); type 2 a recording, 1 reading aloud. */
class RequestAudioRecBookTask(realId: String, ttsId: String, type: Int, listener: NetTaskListener) : ReaderProtocolJSONTask(listener) {
    init {
        mUrl = OldServerUrl.SERVER_URL + "audio/recommend?adid=" + realId + "&bid=" + ttsId + "&type=" + type
    }
}
