/*
 * Refreshes the playback notification for the current book and chapter. It takes a notification
 * and its RemoteViews from TtsNotificationManager, fills in the titles and button images, then
 * loads the cover into it with Glide. The last notification and views are kept in companion
 * fields, and both private helpers change nothing when no views are held.
 */
package com.xx.reader.ttsplay.manager

import android.app.Notification
import android.content.Context
import android.widget.RemoteViews

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.NotificationTarget
import com.qq.reader.common.utils.UniteCover
import com.xx.reader.R
import com.xx.reader.api.bean.BookInfo
import com.xx.reader.api.bean.ChapterInfo
import com.xx.reader.ttsplay.XxTtsPlayManager
import com.ixlefen.ting.tts.foregroundService.TtsNotificationManager

class XxTtsNotificationViewManager {

    companion object {

        private var notification: Notification? = null

        private var remoteViews: RemoteViews? = null // 通知的布局

        /**
         * At the first chapter the previous button shows voice_play_last_start, and at the last
         * chapter the next button shows voice_play_next_end. A single-chapter book gets both.
         */
        private fun updateSkipButtons(isFirstChapter: Boolean, isLastChapter: Boolean) {
            remoteViews?.let { rv ->
                if (isFirstChapter)
                    rv.setImageViewResource(R.id.iv_last, R.drawable.voice_play_last_start)
                else
                    rv.setImageViewResource(R.id.iv_last, R.drawable.voice_play_last)

                if (isLastChapter)
                    rv.setImageViewResource(R.id.iv_next, R.drawable.voice_play_next_end)
                else
                    rv.setImageViewResource(R.id.iv_next, R.drawable.voice_play_next)
            }
        }

        /**
         * Shows the pause image while playing and the play image otherwise, reading the state from
         * XxTtsPlayManager at call time.
         */
        private fun updatePlayButton() {
            remoteViews?.let { rv ->
                if (XxTtsPlayManager.isPlaying())
                    rv.setImageViewResource(R.id.iv_play, R.drawable.voice_pause)
                else
                    rv.setImageViewResource(R.id.iv_play, R.drawable.voice_play)
            }
        }

        fun showNotification(
            applicationContext: Context,
            isFirstChapter: Boolean,
            isLastChapter: Boolean,
            bookInfo: BookInfo?,
            chapterInfo: ChapterInfo?
        ) {
            notification = TtsNotificationManager.getInstance().buildNotification(applicationContext)
            remoteViews = TtsNotificationManager.getInstance().getRemoteViews()
            remoteViews?.let { rv ->
                rv.setTextViewText(R.id.tv_chapter, chapterInfo?.title)
                rv.setTextViewText(R.id.tv_book, bookInfo?.title)
            }
            updateSkipButtons(isFirstChapter, isLastChapter)
            updatePlayButton()
            val target = NotificationTarget(
                applicationContext,
                R.id.iv_book,
                remoteViews,
                notification,
                10
            )
            // A null bookInfo loads the cover for id 0. NotificationTarget puts the loaded bitmap
            // into iv_book and re-posts the notification under id 10, so the cover appears only
            // after the load finishes.
            Glide.with(applicationContext).asBitmap()
                .load(UniteCover.getCoverUrl(bookInfo?.id ?: 0L))
                .apply(RequestOptions.bitmapTransform(RoundedCorners(16)))
                .into(target)
        }
    }
}
