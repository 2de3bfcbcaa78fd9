package com.qq.reader.module.tts.listener

import android.view.View

/**
 * The voice list's choices: a voice (type 2 the recording's narrator, 1 reading aloud), any tap on
 * a voice row, and the voice settings entry.
 */
interface OnVoiceSelectListener {
    fun onVoiceSelect(type: Int)

    fun onVoiceClick(view: View?) {
    }

    fun onVoiceSetting()
}
