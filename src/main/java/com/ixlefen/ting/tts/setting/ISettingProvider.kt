/*
 * Supplies the speech speed and, for an optional scene name, a voice type or null.
 */
package com.ixlefen.ting.tts.setting

import com.ixlefen.ting.tts.voice.VoiceType

interface ISettingProvider  {

    fun getSpeed():Float

    fun findVoiceType(scene:String?): VoiceType?

}
