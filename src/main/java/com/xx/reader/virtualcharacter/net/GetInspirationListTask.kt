/*
 * Requests the inspiration list for one room, with the room ID as the only query parameter on the
 * whisper endpoint URL.
 */
package com.xx.reader.virtualcharacter.net

import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask

open class GetInspirationListTask(val roomId: String, listener: ReaderJSONNetTaskListener?) : ReaderProtocolJSONTask(listener) {

    private val TAG = "GetInspirationListTask"

    init {
        this.mUrl = VCServerUrl.whisperUrl + "?roomId=$roomId"
    }
}
