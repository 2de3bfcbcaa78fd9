/*
 * Forwards a book id, chapter id and request parameters to YWVoiceType's static lookups and
 * returns their voice lists, keeping no state between calls.
 */
package com.ixlefen.ting.tts.voice

import android.content.Context
import com.qq.reader.wxtts.sdk.YWVoiceType

class VoiceRepository : IVoiceRepository {
    override fun loadMultiVoices(context: Context, bid: String, chapterId: Long,
                                 params: VoiceRequestParams
    ): List<YWVoiceType> {
        // The chapter id is sent as its decimal string, so 42L becomes "42", and the list comes
        // back unchanged.
        return YWVoiceType.getChapterVoiceTypes(context, bid, chapterId.toString(), params.appId, params.appVersion,
                params.deviceId, params.token, params.userId, params.channel, params.debugUrl)
    }

    override fun loadSupportVoices(context: Context, bid: String, chapterId: Long,
                                 params: VoiceRequestParams
    ): List<YWVoiceType> {
        // Asks for KIND_EXTENDED voices and turns a null result into an empty list.
        return YWVoiceType.getVoiceTypes(context, bid, chapterId.toString(), params.appId, params.appVersion,
                params.deviceId, params.token, params.userId, params.channel, params.debugUrl,
            YWVoiceType.KIND_EXTENDED) ?: emptyList()
    }
}
