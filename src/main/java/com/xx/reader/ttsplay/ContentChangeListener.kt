/*
 * Relays playback position events from the TTS engine to every listener in
 * XxTtsPlayManager.contentProgressListeners, doing manager bookkeeping first. A start event
 * reports listen time, saves progress with flag true and resumes playback. A segment change saves
 * progress with flag false and reports time only after the reporter's timeout. An end event
 * reports time before notifying the listeners.
 */
package com.xx.reader.ttsplay

import com.qq.reader.component.logger.Logger
import com.ixlefen.reader.engine.QTextPosition
import com.ixlefen.ting.tts.content.IContentProgressListener

class ContentChangeListener : IContentProgressListener {
    override fun onProgressChanged(position: Int, contentSize: Int, paragraphIndex: Int) {
        XxTtsPlayManager.contentProgressListeners.forEach { listener ->
            listener.onProgressChanged(
                position, contentSize, paragraphIndex
            )
        }
    }

    override fun onStartPosition(qTextPosition: QTextPosition?) {
        Logger.d("XxTtsPlayManager", "contentChangeListener onContentStart - $qTextPosition", true)
        XxTtsPlayManager.reportTtsTime()
        XxTtsPlayManager.saveReadProgress(true)

        XxTtsPlayManager.resumePlayback()

        XxTtsPlayManager.contentProgressListeners.forEach { listener ->
            listener.onStartPosition(qTextPosition)
        }
    }

    override fun onSegmentChanged(position: Int, contentSize: Int) {
        XxTtsPlayManager.timeReporter?.let {
            // Time is reported here only once the reporter says the listen timeout has passed;
            // with no reporter, nothing is reported.
            if (it.isListenTimeout()) {
                XxTtsPlayManager.reportTtsTime()
            }
        }
        XxTtsPlayManager.saveReadProgress(false)
    }

    override fun onEndPosition(qTextPosition: QTextPosition?) {
        Logger.d(
            "XxTtsPlayManager",
            "contentChangeListener onContentComplete - $qTextPosition",
            true
        )
        XxTtsPlayManager.reportTtsTime()
        XxTtsPlayManager.contentProgressListeners.forEach { listener ->
            listener.onEndPosition(qTextPosition)
        }
    }
}
