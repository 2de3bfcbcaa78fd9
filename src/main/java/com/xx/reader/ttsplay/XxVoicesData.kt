/*
 * Keeps the voice list for one book and a download-status bean for each voice. updateVoices
 * replaces the list and book id, findCurrentVoice picks the voice to play from them, and
 * getCharDuration derives per-character timing from that choice. refreshDownloadStates rebuilds
 * the beans from the voice list off the main thread. The mark and progress methods then edit beans
 * in place, matched by voice type, so they only affect beans that exist once a refresh has
 * completed.
 */
package com.xx.reader.ttsplay

import android.content.Context
import com.qq.reader.wxtts.sdk.YWVoiceType
import com.ixlefen.ting.tts.resouce.OfflineResource
import com.ixlefen.ting.tts.resouce.offline.OfflineVoiceLoader
import com.ixlefen.ting.tts.voice.OfflineVoiceType
import com.ixlefen.ting.tts.voice.VoiceType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class XxVoicesData {
    /**
     * Book id from updateVoices, used as the key for the voice last used in that book.
     */
    private var selectedVoiceId: String? = null
    private val voiceTypes: MutableList<VoiceType> = ArrayList()

    /**
     * Replaced as a whole by refreshDownloadStates; the other download methods only change beans
     * already in it.
     */
    private val downloadBeans = mutableListOf<XxVoiceDownloadBean>()

    fun getDownloadBeans(): List<XxVoiceDownloadBean> = downloadBeans.toList()

    fun getVoiceTypes(): List<VoiceType> = voiceTypes.toList()

    fun findCurrentVoice(): VoiceType? {
        if (voiceTypes.isEmpty()) {
            return null
        }
        // 获取上次选中的音色
        var lastVoice: VoiceType? = null
        selectedVoiceId?.let { bookId ->
            val usedVoice = XxTtsLocalConfig.getBookUsedVoice(bookId)
            voiceTypes.toList().forEach { voiceType ->
                if (voiceType.type == usedVoice) {
                    lastVoice = voiceType
                    // Non-local return from the inline forEach, so a voice matching the book's
                    // saved type wins over the default below.
                    return lastVoice
                } else if (voiceType.type == -200) {
                    // remembered as fallback when the first voice can't be used
                    lastVoice = voiceType
                }
            }
        }

        // 获取默认音色
        val defaultVoice = voiceTypes.firstOrNull()

        // With no saved match, the first voice is used unless it is a negative type. In that case
        // the last voice of type -200 seen in the loop is returned, or null if there was none or
        // no book id.
        return if (defaultVoice != null && !YWVoiceType.isNegativeVoiceType(defaultVoice.type)) {
            defaultVoice
        } else {
            lastVoice
        }
    }

    fun getCharDuration(): Int {
        // No voice gives 1. A voice whose eachCharDuration is 0 falls back to 220; otherwise its
        // own value is returned.
        val currentVoice = findCurrentVoice() ?: return 1
        return if (currentVoice.eachCharDuration == 0) {
            220
        } else currentVoice.eachCharDuration
    }

    fun resetDownloadState(voice: OfflineVoiceType) {
        downloadBeans.forEach {
            if (it.voice.type == voice.type) {
                it.cur = 0
                // State 0 here and 2 in markDownloaded are the same values refreshDownloadStates
                // gives a missing and a present file.
                it.downloadState = 0
            }
        }
    }

    fun markDownloading(voice: OfflineVoiceType) {
        downloadBeans.forEach {
            if (it.voice.type == voice.type) {
                it.cur = 0
                it.downloadState = 1
            }
        }
    }

    fun markDownloaded(voice: OfflineVoiceType) {
        downloadBeans.forEach {
            if (it.voice.type == voice.type) {
                it.cur = 0
                it.downloadState = 2
            }
        }
    }

    fun updateDownloadProgress(
        voice: OfflineVoiceType,
        cur: Long,
        total: Long
    ) {
        downloadBeans.forEach {
            if (it.voice.type == voice.type) {
                it.cur = cur
                it.total = total
                it.downloadState = 1
            }
        }
    }

    fun refreshDownloadStates(context: Context?) {
        GlobalScope.launch(Dispatchers.Main) {
            // Copied on the main thread before the switch to IO, so the loop reads a fixed list
            // even if updateVoices runs meanwhile.
            val snapshot = voiceTypes.toList()
            val list = withContext(Dispatchers.IO) {
                val data = mutableListOf<XxVoiceDownloadBean>()
                snapshot.forEach { voiceType ->
                    val state = if (voiceType is OfflineVoiceType) {
                        if (OfflineVoiceLoader
                                .isVoiceExists(context, voiceType as OfflineResource)
                        ) {
                            2
                        } else {
                            0
                        }
                    } else {
                        // Voices that are not offline need no file and count as present.
                        2
                    }
                    data.add(
                        XxVoiceDownloadBean(
                            voiceType,
                            state,
                            0L,
                            if (voiceType is OfflineVoiceType) voiceType.fileLength else 0L
                        )
                    )
                }
                data
            }
            // The swap happens back on Main after the IO work; until then getDownloadBeans returns
            // the previous beans.
            downloadBeans.clear()
            downloadBeans.addAll(list)
        }
    }

    fun updateVoices(bookId: String?, voiceTypes: List<VoiceType>?) {
        selectedVoiceId = bookId
        // A null list leaves no voices, so findCurrentVoice returns null; download beans are not
        // rebuilt here.
        this.voiceTypes.clear()
        voiceTypes?.run {
            this@XxVoicesData.voiceTypes.addAll(this)
        }
    }
}
