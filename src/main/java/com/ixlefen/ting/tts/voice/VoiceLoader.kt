/*
 * Fetches the voices available for a book and chapter and hands them to a VoiceLoadCallBack. Each
 * request launches on TTSScope.main, runs the repository and resource lookups inside withContext
 * on the IO dispatcher, then reports back outside that block. getSupportVoice merges filtered
 * online voices with offline ones and re-registers the book's offline entries in YWVoiceType on
 * the way; requestMultiVoice only converts the multi-language list. In both paths an empty result
 * becomes a TTSException with code -15 instead of an empty success.
 */
package com.ixlefen.ting.tts.voice

import android.content.Context
import com.qq.reader.wxtts.sdk.OfflineExtraVoiceType
import com.qq.reader.wxtts.sdk.YWVoiceType
import com.ixlefen.reader.framework.coroutines.YWReaderDispatchers
import com.ixlefen.reader.framework.utils.log.Logger
import com.ixlefen.ting.tts.coroutine.TTSScope
import com.ixlefen.ting.tts.exception.TTSException
import com.ixlefen.ting.tts.resouce.ResourceGuarantor
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 音色请求
 */
class VoiceLoader(
        private val voiceRepository: IVoiceRepository = VoiceRepository(),
        private val resourceGuarantor: ResourceGuarantor = ResourceGuarantor()
) {

    companion object {

        const val TAG = "VoiceLoader"
    }

    /**
     * 请求音色列表，包含在线音色列表和离线音色列表
     *
     * @param context 上下文
     * @param bookId 书ID
     * @param chapterId 章节ID
     * @param params 参数
     * @param callback 回调
     */
    fun getSupportVoice(
            context: Context,
            bookId: String,
            chapterId: Long,
            params: VoiceRequestParams,
            callback: VoiceLoadCallBack
    ) {
        Logger.debug(
                TAG,
                "getSupportVoice bid:$bookId chapterId:$chapterId params:$params"
        )
        // The call returns at once; the callback runs later from this coroutine, after withContext
        // has switched back from IO to TTSScope.main's context.
        TTSScope.main.launch {
            //请求耗时，IO中处理
            val typeList = withContext(YWReaderDispatchers.IO()) {
                // Online voices whose type YWVoiceType reports as negative are dropped, and the
                // rest are rebuilt as VoiceType with an empty description and sdkType 1.
                val onlineVoiceList = voiceRepository.loadSupportVoices(
                        context, bookId, chapterId, params
                ).filter {
                    //过滤掉不可用的在线音色
                    !YWVoiceType.isNegativeVoiceType(it.type)
                }.map {
                    VoiceType(it.type, it.name, "", it.charDuration, 1)
                }
                Logger.debug(
                        TAG,
                        "getSupportVoice bid:$bookId chapterId:$chapterId, onlineVoices size is ${onlineVoiceList.size}"
                )
                val offlineVoiceList = resourceGuarantor.getOfflineVoiceTypes(
                        context, bookId, chapterId, params
                )
                Logger.debug(
                        TAG,
                        "getSupportVoice bid:$bookId chapterId:$chapterId, offlineVoices size is ${offlineVoiceList.size}"
                )
                // Each offline voice is mirrored into an OfflineExtraVoiceType with its name, file
                // name, speed, type and per-character duration.
                val extraOfflineVoiceList = offlineVoiceList.map {
                    OfflineExtraVoiceType(
                            it.name, it.fileName,
                            it.speed, it.type,
                            it.eachCharDuration
                    )
                }
                // Remove runs before put for the same bookId, so this request's offline set takes
                // the place of what an earlier request registered.
                YWVoiceType.removeOfflineExtraVoiceTypes(bookId)
                Logger.debug(
                        TAG,
                        "getSupportVoice bid:$bookId chapterId:$chapterId, removeOfflineVoice"
                )
                YWVoiceType.putOfflineExtraVoiceTypes(bookId, extraOfflineVoiceList)
                Logger.debug(
                        TAG,
                        "getSupportVoice bid:$bookId chapterId:$chapterId, registerOfflineVoice size is ${extraOfflineVoiceList.size}"
                )
                // Online voices come first and offline ones after; nothing is deduplicated if the
                // two lists share a type.
                ArrayList<VoiceType>().apply {
                    addAll(onlineVoiceList)
                    addAll(offlineVoiceList)
                }
            }
            // Empty only when both lists are empty, e.g. every online type is negative and there
            // are no offline voices; onError then gets code -15 with no cause.
            if (typeList.isEmpty()) {
                val voiceException = TTSException(-15, "未获取到音色列表", null)
                callback.onError(voiceException)
            } else {
                callback.onSuccess(typeList)
            }
        }
    }

    //请求多语言音色支持列表
    fun requestMultiVoice(
            context: Context,
            bookId: String,
            chapterId: Long,
            params: VoiceRequestParams,
            callback: VoiceLoadCallBack
    ) {
        Logger.debug(
                TAG,
                "requestMultiVoice bid:$bookId chapterId:$chapterId params:$params"
        )
        TTSScope.main.launch {
            //请求耗时，IO中处理
            val typeList = withContext(YWReaderDispatchers.IO()) {
                // No negative-type filtering, offline lookup or YWVoiceType registration happens
                // on this path.
                val voiceList = voiceRepository.loadMultiVoices(
                        context, bookId, chapterId, params
                )
                // Non-null entries become VoiceType with an empty description and sdkType 1; null
                // ones are logged and dropped, so three entries with one null give two voices.
                voiceList.mapNotNull {
                    it?.let {
                        VoiceType(it.type, it.name, "", it.charDuration, 1)
                    } ?: kotlin.run {
                        Logger.debug(
                                TAG,
                                "requestMultiVoice " +
                                        "bid:$bookId " +
                                        "chapterId:$chapterId " +
                                        "params:$params, " +
                                        "voice is null"
                        )
                        null
                    }
                }
            }
            // An empty or all-null repository result ends in onError with the same -15 code as
            // getSupportVoice.
            if (typeList.isEmpty()) {
                val voiceException = TTSException(-15, "未获取到音色列表", null)
                Logger.debug(
                        TAG,
                        "requestMultiVoice " +
                                "bid:$bookId " +
                                "chapterId:$chapterId " +
                                "params:$params, " +
                                "list is empty"
                )
                callback.onError(voiceException)
            } else {
                Logger.debug(
                        TAG,
                        "requestMultiVoice " +
                                "bid:$bookId " +
                                "chapterId:$chapterId " +
                                "params:$params, " +
                                "list size is ${typeList.size}"
                )
                callback.onSuccess(typeList)
            }
        }
    }
}
