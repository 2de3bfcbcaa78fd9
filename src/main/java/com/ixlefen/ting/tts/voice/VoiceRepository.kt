package com.ixlefen.ting.tts.voice

import android.content.Context
import com.qq.reader.wxtts.sdk.YWVoiceType

class VoiceRepository : IVoiceRepository {
    override fun loadMultiVoices(context: Context, bid: String, chapterId: Long,
                                 params: VoiceRequestParams
    ): List<YWVoiceType> {
        // The SDK takes the chapter id as a string. Every params field is passed through as is,
        // nulls included.
        return YWVoiceType.requestLongVoiceTypes(context, bid, chapterId.toString(), params.appId, params.userId,
                params.token, params.deviceId, params.channel, params.appVersion, params.debugUrl)
    }

    override fun loadSupportVoices(context: Context, bid: String, chapterId: Long,
                                 params: VoiceRequestParams
    ): List<YWVoiceType> {
        // A null SDK result becomes an empty list, so this method never returns null.
        return YWVoiceType.requestVoiceTypes(context, bid, chapterId.toString(), params.appId, params.userId,
                params.token, params.deviceId, params.channel, params.appVersion, params.debugUrl,
            YWVoiceType.KIND_EXTENDED) ?: emptyList()
    }
}
