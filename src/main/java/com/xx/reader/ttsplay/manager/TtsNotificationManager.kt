/*
 * Builds and posts the ongoing media-style notification for text-to-speech playback under one
 * fixed notification id. updateNotification either cancels the notification when there is no book,
 * or builds a notification with previous, play/pause and next actions wired to media-button
 * intents and posts it at once. buildNotification also starts an asynchronous cover load and
 * reposts the same builder with the cover when it arrives. A generation counter shared by both
 * methods makes sure a late cover never overwrites a newer notification or revives a cancelled
 * one.
 */
package com.xx.reader.ttsplay.manager

import com.xx.reader.ttsplay.XxTtsPlayActivity
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.os.Build
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import androidx.core.app.NotificationCompat
import androidx.media.session.MediaButtonReceiver
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.qq.reader.common.utils.UniteCover
import com.qq.reader.component.logger.Logger
import com.xx.reader.R
import com.xx.reader.api.bean.BookInfo
import com.xx.reader.api.bean.ChapterInfo

object TtsNotificationManager {

    /**
     * Cached on first use by getNotificationManager and reused afterwards.
     */
    private var notificationManager: NotificationManager? = null
    /**
     * Created once, lazily, and shared by every notification so the media style always points at
     * the same session token.
     */
    private var mediaSession: MediaSessionCompat? = null
    /**
     * Incremented on every build and on every cancel; a cover callback only posts if the counter
     * still matches the value it captured.
     */
    private var notifyGeneration = 0
    /**
     * 构建「上一条」Action
     * @param enabled 是否可点击（不可点击时置灰）
     */
    private fun buildPrevAction(context: Context, enabled: Boolean): NotificationCompat.Action {
        // An enabled action sends the skip-to-previous media button; the disabled variant has a
        // greyed icon and a null intent, so tapping it does nothing.
        return if (enabled) {
            NotificationCompat.Action(
                R.drawable.xx_ic_play_pre,
                "上一章",
                MediaButtonReceiver.buildMediaButtonPendingIntent(
                    context, PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS
                )
            )
        } else {
            NotificationCompat.Action(
                R.drawable.xx_ic_play_pre_disabled,
                "上一章",
                null
            )
        }
    }
    /**
     * 构建「播放/暂停」Action
     * @param playing 当前是否正在播放：true=正在播放（显示暂停按钮），false=已暂停（显示播放按钮）
     */
    private fun buildPlayPauseAction(
        context: Context,
        playing: Boolean
    ): NotificationCompat.Action {
        // Shows the action the user can take next: pause while playing, play while paused, each
        // sent as a media-button intent.
        return if (playing) {
            // 正在播放：显示「暂停」
            NotificationCompat.Action(
                R.drawable.xx_ic_pause,
                "暂停",
                MediaButtonReceiver.buildMediaButtonPendingIntent(
                    context,
                    PlaybackStateCompat.ACTION_PAUSE
                )
            )
        } else {
            // 已暂停：显示「播放」
            NotificationCompat.Action(
                R.drawable.xx_ic_play,
                "播放",
                MediaButtonReceiver.buildMediaButtonPendingIntent(
                    context,
                    PlaybackStateCompat.ACTION_PLAY
                )
            )
        }
    }
    /**
     * 构建「下一条」Action
     * @param enabled 是否可点击（不可点击时置灰）
     */
    private fun buildNextAction(context: Context, enabled: Boolean): NotificationCompat.Action {
        return if (enabled) {
            NotificationCompat.Action(
                R.drawable.xx_ic_play_next,
                "下一章",
                MediaButtonReceiver.buildMediaButtonPendingIntent(
                    context, PlaybackStateCompat.ACTION_SKIP_TO_NEXT
                )
            )
        } else {
            // 禁用态：使用置灰 icon，不设置 PendingIntent
            NotificationCompat.Action(
                R.drawable.xx_ic_play_next_disabled,
                "下一章",
                null
            )
        }
    }
    /**
     * The id "voicePlay" must match the id given to NotificationCompat.Builder. It returns null
     * below API 26, where channels do not exist, and low importance keeps the channel silent.
     */
    fun createChannel(): NotificationChannel? {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val importance = NotificationManager.IMPORTANCE_LOW
            val channel = NotificationChannel("voicePlay", "播放控制", importance)
            channel.description = "听书播放"
            channel
        } else null
    }
    /**
     * 构建通知对象（含 Glide 异步封面加载）
     * @param appContext   Application Context
     * @param info         书籍信息，可为 null
     * @param chapterInfo  章节信息，可为 null
     * @param isPlaying    true=正在播放（显示暂停按钮），false=已暂停（显示播放按钮）
     * @param hasPrev      是否有上一章（false 则置灰按钮）
     * @param hasNext      是否有下一章（false 则置灰按钮）
     */
    fun buildNotification(
        appContext: Context,
        info: BookInfo?,
        chapterInfo: ChapterInfo?,
        isPlaying: Boolean,
        hasPrev: Boolean,
        hasNext: Boolean
    ): Notification {
        Logger.i("TtsNotificationManager",  "bookIntro = ${info?.title} chapterInfo = ${chapterInfo?.title}",true)
        // Swiping the notification away sends a pause through the delete intent, and tapping the
        // body opens the playback screen.
        val builder = NotificationCompat.Builder(appContext, "voicePlay")
            .setOngoing(true)
            .setContentTitle(chapterInfo?.title)
            .setContentText(info?.title)
            .setSubText(info?.author)
            .setProgress(0, 0, false)
            .setSmallIcon(R.drawable.icon_notify_small_5_0_plus)
            .setLargeIcon(BitmapFactory.decodeResource(appContext.resources, R.drawable.icon))
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setDeleteIntent(
                MediaButtonReceiver.buildMediaButtonPendingIntent(
                    appContext,
                    PlaybackStateCompat.ACTION_PAUSE
                )
            )
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setContentIntent(
                PendingIntent.getActivity(
                    appContext, 0,
                    // Immutable (API 31+ refuses flag 0).
                    Intent(appContext, XxTtsPlayActivity::class.java), PendingIntent.FLAG_IMMUTABLE
                )
            )
        val style = androidx.media.app.NotificationCompat.DecoratedMediaCustomViewStyle()
        // The indices 0, 1 and 2 refer to the actions in the order they are added below: previous,
        // play/pause, next.
        style.setShowActionsInCompactView(0, 1, 2)
        style.setCancelButtonIntent(
            MediaButtonReceiver.buildMediaButtonPendingIntent(
                appContext,
                PlaybackStateCompat.ACTION_PAUSE
            )
        )
        // If creating the session fails, the error is printed and the style is used without a
        // session token.
        try {
            if (mediaSession == null) {
                mediaSession = MediaSessionCompat(appContext, "TtsNotificationManager")
            }
            style.setMediaSession(mediaSession!!.sessionToken)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        builder.setStyle(style)
        builder.addAction(buildPrevAction(appContext, hasPrev))
        builder.addAction(buildPlayPauseAction(appContext, isPlaying))
        builder.addAction(buildNextAction(appContext, hasNext))
        // Android 8.0(API26) 以下静默声音/震动
        builder.setSound(null)
        builder.setVibrate(null)
        // These silence calls only matter before API 26; from then on the channel's low importance
        // controls sound.
        builder.setLights(0, 0, 0)
        // Glide 异步加载封面，加载完成后调用 notify 刷新通知
        val generation = ++notifyGeneration
        Glide.with(appContext)
            .asBitmap()
            .load(UniteCover.getCoverUrl(info?.id?:0L))
            .apply(RequestOptions.bitmapTransform(RoundedCorners(16)))
            .into(object : CustomTarget<Bitmap>() {
                override fun onResourceReady(
                    resource: Bitmap,
                    transition: Transition<in Bitmap>?
                ) {
                    if (generation != notifyGeneration) return
                    builder.setLargeIcon(resource)
                    // Reuses the same builder and the same id, so this replaces the posted
                    // notification and only adds the cover.
                    getNotificationManager(appContext).notify(
                        101010,
                        builder.build()
                    )
                }

                override fun onLoadCleared(placeholder: Drawable?) {}
            })
        // The notification is returned with the default app icon, because the cover has not loaded
        // yet.
        return builder.build()
    }
    fun getNotificationManager(appContext: Context):  NotificationManager{
        if (notificationManager == null) {
            notificationManager = appContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        }
        return notificationManager!!
    }
    /**
     * 更新通知入口
     * @param appContext  Application Context
     * @param info        书籍信息，null 时取消通知并返回
     * @param chapterInfo 章节信息，可为 null
     * @param isPlaying   true=正在播放（显示暂停按钮），false=已暂停（显示播放按钮）
     */
    fun updateNotification(
        appContext: Context,
        info: BookInfo?,
        chapterInfo: ChapterInfo?,
        isPlaying: Boolean,
        hasPrev: Boolean,
        hasNext: Boolean
    ) {
        if (info == null) {
            Logger.e("TtsNotificationManager", "[updateNotification] bookIntro == null.", true)
            // Bumping the generation voids any cover load still pending, so it cannot post the
            // notification again after this cancel.
            notifyGeneration++
            getNotificationManager(appContext).cancel(101010)
            return
        }
        // Posted immediately under the shared id; the cover callback may repost it later.
        val notification = buildNotification(appContext, info, chapterInfo, isPlaying, hasPrev, hasNext)
        getNotificationManager(appContext)
            .notify(101010, notification)
    }
}
