/*
 * Supplies the TTS keep-alive notification. Each property is a getter, so every read builds fresh
 * values from the current book, chapter and play state.
 */
package com.xx.reader.ttsplay

import android.app.Notification
import android.app.NotificationChannel
import com.xx.reader.read.ReaderModule
import com.xx.reader.ttsplay.manager.TtsNotificationManager
import com.ixlefen.ting.tts.keepalive.INotificationProvider

class NotificationProviderImpl : INotificationProvider {

    override val channel: NotificationChannel? get() {
        return TtsNotificationManager.createChannel()
    }

    override val notificationId: Int get() {
        // The id is constant, so each rebuilt notification uses the same id.
        return 101010
    }

    override val notification: Notification get() {
        // A missing reader or progress controller makes both flags false.
        val hasNext = ReaderModule.bookReader?.progressController?.hasNextChapter() ?: false
        val hasPrev = ReaderModule.bookReader?.progressController?.hasPrevChapter() ?: false
        return TtsNotificationManager.buildNotification(
            appContext = XxTtsPlayManager.application!!.applicationContext,
            info = XxTtsPlayManager.getBookInfo(),
            chapterInfo = XxTtsPlayManager.getCurrentChapter(),
            isPlaying = XxTtsPlayManager.isPlayingState(),
            hasPrev = hasPrev,
            hasNext = hasNext
        )
    }

}
