/*
 * Persists the TTS play state through a repository that is set at runtime. On a later start it
 * reports an event if the stored state shows playback was still active. Until
 * setPreferencesRepository receives a non-null value, both recording and reporting do nothing.
 */
package com.ixlefen.ting.tts.utils

import android.content.Context
import com.ixlefen.reader.framework.utils.log.Logger
import com.ixlefen.ting.tts.eventtracking.EventReporter
import com.ixlefen.ting.tts.repo.TTSPreferencesRepository
import java.util.concurrent.atomic.AtomicBoolean

object TTSRecorder {
    /**
     * Only the first call made while a repository is set takes this flag. Calls made while the
     * repository is null leave it unset, so a later call can still report.
     */
    private val abnormalReported = AtomicBoolean(false)

    private const val TAG = "TTSRecorder"

    private var preferencesRepository: TTSPreferencesRepository? = null

    fun recordPlayState(playState: Int) {
        preferencesRepository?.let{
            Logger.debug(TAG, "recordPlayState playState:$playState")
            it.setPlayState(playState)
        }
    }

    fun setPreferencesRepository(pref: TTSPreferencesRepository?) {
        preferencesRepository = pref
    }

    fun tryReportAbnormalFinish(context: Context) {
        preferencesRepository?.let {
            //每个进程仅检查上报一次
            if(!abnormalReported.compareAndSet(false, true)) return

            // The default 0 is used when nothing is stored, and 0 never triggers the report.
            val playState = it.getPlayState(0)
            Logger.debug(TAG, "tryReportAbnormalFinish playState:$playState")
            //检查进程终止了，但播放状态依然是"正在播放"
            if (playState == 1 || playState == 2) {
                EventReporter.reportEvent("readertts_playing_abnormal_finish")
            }
        }
    }
}
