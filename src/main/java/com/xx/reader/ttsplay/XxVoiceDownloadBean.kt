/*
 * A list entry for one downloadable voice, with its download state and cur/total progress. Its
 * item type and tip flag come from YWVoiceType checks on voice.type.
 */
package com.xx.reader.ttsplay

import com.qq.reader.wxtts.sdk.YWVoiceType
import com.ixlefen.ting.tts.voice.VoiceType

data class XxVoiceDownloadBean(
    val voice: VoiceType,
    var downloadState: Int,
    var cur: Long,
    var total: Long
) : XxVoiceDownloadBase() {
    override fun isTip(): Boolean {
        return YWVoiceType.getVoiceKind(voice.type) == 2
    }
    /**
     * Negative voice types get item type 2 and other voices get 1, while tip rows use 0.
     */
    override fun getItemType(): Int {
        return if (YWVoiceType.isNegativeVoiceType(voice.type)) {
            2
        } else {
            1
        }
    }
}
