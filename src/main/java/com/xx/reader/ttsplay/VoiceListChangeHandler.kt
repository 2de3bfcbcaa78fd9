/*
 * Pushes each changed voice list into XxTtsPlayManager.updateVoices, keyed by the current book id.
 */
package com.xx.reader.ttsplay

import com.ixlefen.ting.tts.voice.VoiceListChangeListener
import com.ixlefen.ting.tts.voice.VoiceType

class VoiceListChangeHandler : VoiceListChangeListener {
    override fun onVoiceListChanged(newVoicesList: List<VoiceType>) {
        // With no book info, info?.id is null, and toString turns it into the text "null", which
        // is used as the key.
        val info = XxTtsPlayManager.instance.getBookInfo()
        XxTtsPlayManager.updateVoices(
            info?.id.toString(),
            newVoicesList
        )
    }
}
