/*
 * Mutable settings that VoiceRepository unpacks into each voice lookup.
 */
package com.ixlefen.ting.tts.voice

class VoiceRequestParams {
    var appId: String? = null
    var userId: String? = null
    var token: String? = null
    var deviceId: String? = null
    var channel: String? = null
    var appVersion: String? = null
    var debugUrl = false

    /**
     * Leaves userId, token, deviceId and channel out of the text.
     */
    override fun toString(): String {
        return "{ appId:$appId appVersion:$appVersion debugUrl:$debugUrl }"
    }
}
