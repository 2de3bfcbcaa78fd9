/*
 * Fallback settings: speed is fixed at 1, and no voice type is found for any scene.
 */
package com.ixlefen.ting.tts.setting

import com.ixlefen.ting.tts.voice.VoiceType

class DefaultSettingProvider:ISettingProvider {

    override fun getSpeed(): Float {
        return 1f
    }

    override fun findVoiceType(scene: String?): VoiceType? {
        return null
    }

}
