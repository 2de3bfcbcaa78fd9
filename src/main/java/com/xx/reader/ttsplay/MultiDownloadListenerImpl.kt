/*
 * Mirrors each offline voice download event into XxTtsPlayManager.voicesInfo, then forwards it to
 * every registered multi-download listener. Because the shared voicesInfo is updated before
 * forwarding, a listener that reads it sees the state for the current event. The four events map
 * to a reset, marking as downloading, marking as downloaded, and a progress update.
 */
package com.xx.reader.ttsplay

import com.qq.reader.component.logger.Logger
import com.ixlefen.ting.tts.exception.TTSException
import com.ixlefen.ting.tts.resouce.offline.MultiDownloadListener
import com.ixlefen.ting.tts.voice.OfflineVoiceType

class MultiDownloadListenerImpl : MultiDownloadListener<OfflineVoiceType> {
    override fun onError(target: OfflineVoiceType, ttsException: TTSException) {
        Logger.d("XxTtsPlayManager", "onDownloadFailure -> ${target.name}")
        // A failure resets the voice's download state before any listener hears of it.
        XxTtsPlayManager.voicesInfo.resetDownloadState(target)
        XxTtsPlayManager.multiDownloadListeners.forEach { multiDownloadListener ->
            multiDownloadListener.onError(
                target,
                ttsException
            )
        }
    }

    override fun onStart(target: OfflineVoiceType) {
        Logger.d("XxTtsPlayManager", "onDownloadStart -> ${target.name}")
        XxTtsPlayManager.voicesInfo.markDownloading(target)
        XxTtsPlayManager.multiDownloadListeners.forEach { multiDownloadListener ->
            multiDownloadListener.onStart(target)
        }
    }

    override fun onComplete(target: OfflineVoiceType) {
        Logger.d("XxTtsPlayManager", "onDownloadSuccess -> ${target.name}")
        XxTtsPlayManager.voicesInfo.markDownloaded(target)
        XxTtsPlayManager.multiDownloadListeners.forEach { multiDownloadListener ->
            multiDownloadListener.onComplete(target)
        }
    }

    override fun onProgress(target: OfflineVoiceType, progress: Long, total: Long) {
        Logger.d("XxTtsPlayManager", "onDownloading -> ${target.name} - $progress - $total")
        // Progress and total are passed on as given; no percentage is computed here, so a total of
        // zero reaches listeners unchanged.
        XxTtsPlayManager.voicesInfo.updateDownloadProgress(target, progress, total)
        XxTtsPlayManager.multiDownloadListeners.forEach { multiDownloadListener ->
            multiDownloadListener.onProgress(
                target,
                progress,
                total
            )
        }
    }
}
