/*
 * Supplies a listener that ignores every voice list change notification.
 */
package com.ixlefen.ting.tts.voice

class DefaultVoiceListChangeListener : VoiceListChangeListener {

    override fun onVoiceListChanged(newVoicesList: List<VoiceType>) {
        //默认实现什么都不做
    }
}
