/*
 * Builds the ongoing text-to-speech playback notification and cancels it, through one
 * application-wide instance created lazily from the application context. Its custom view has
 * previous, next, play and close buttons, and each sends a broadcast with its own action string.
 * Tapping the body opens XxTtsPlayActivity. buildNotification only returns the notification and
 * leaves posting it to the caller, while cancelNotification removes whatever is posted under id
 * 10.
 */
package com.xx.reader.ttsplay.manager

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.widget.RemoteViews

import androidx.core.app.NotificationCompat

import com.qq.reader.component.logger.Logger
import com.xx.reader.R
import com.xx.reader.api.tts.TtsStartParams
import com.xx.reader.ReaderApplication
import com.xx.reader.ttsplay.XxTtsPlayActivity

class XxTtsNotificationManager private constructor(private val context: Context) {
    private var notificationManager: NotificationManager? = null

    /**
     * A new instance replaces this on every buildNotification call.
     */
    private var remoteViews: RemoteViews? = null// 通知的布局

    companion object {
        @JvmStatic
        val INSTANCE: XxTtsNotificationManager by lazy {
            XxTtsNotificationManager(ReaderApplication.getInstance().applicationContext)
        }

        @JvmStatic
        fun getInstance(): XxTtsNotificationManager = INSTANCE
    }

    /**
     * Fetches the system service on first use and caches it in notificationManager.
     */
    private val notificationManager2: NotificationManager
        get() {
            if (notificationManager == null) {
                notificationManager =
                    context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            }
            return notificationManager!!
        }

    /**
     * 关闭播放的通知
     */
    fun cancelNotification() {
        Logger.i("XxTtsNotificationManage", "closePlayNotification", true)
        notificationManager2.cancel(10)
    }

    /**
     * 生成播放通知
     *
     * @return Notification
     */
    fun buildNotification(): Notification {//播放通知
        val start = System.currentTimeMillis()
        Logger.i("XxTtsNotificationManage", "start at $start")
        var notificationIntent: Intent
        remoteViews = RemoteViews(
            context.packageName,
            R.layout.voice_play_notification
        ) // 通知拉开视图布局

        // 默认播放
        remoteViews?.setImageViewResource(R.id.iv_play, R.drawable.voice_pause)

        // All four broadcasts use request code 0. They stay separate PendingIntents only because
        // their actions differ, so reusing an action would make two buttons share one intent.
        notificationIntent = Intent("last_chapter") // 上一章
        // 为 ImageView 组件设置新的点击处理, 用于模拟 button 的点击事件
        val lastChapterIntent = PendingIntent.getBroadcast(context, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE)
        remoteViews?.setOnClickPendingIntent(R.id.iv_last, lastChapterIntent)

        notificationIntent = Intent("next_chapter") // 下一章
        val nextChapterIntent = PendingIntent.getBroadcast(context, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE)
        remoteViews?.setOnClickPendingIntent(R.id.iv_next, nextChapterIntent)

        notificationIntent = Intent("play_chapter") // 播放
        val playChapterIntent = PendingIntent.getBroadcast(context, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE)
        remoteViews?.setOnClickPendingIntent(R.id.iv_play, playChapterIntent)

        notificationIntent = Intent("close_voice") // 关闭
        val closeVoiceIntent = PendingIntent.getBroadcast(context, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE)
        remoteViews?.setOnClickPendingIntent(R.id.iv_close_notify, closeVoiceIntent)

        notificationIntent = Intent(context, XxTtsPlayActivity::class.java) // 点击播放界面
        // Needed because the activity is started through the application context, outside any
        // activity task.
        notificationIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        notificationIntent.putExtra(
            "start_params",
            TtsStartParams()
        )
        // FLAG_UPDATE_CURRENT lets a rebuilt notification replace the extras of an existing
        // matching PendingIntent instead of keeping the old ones.
        val pendingIntent =
            PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)

        // 注册通知的渠道
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels exist only from Android O onward. Creating a channel that already exists
            // leaves it as it was first created, so this can run on every build.
            val channel = NotificationChannel(
                "voicePlay",
                "播放控制",
                NotificationManager.IMPORTANCE_DEFAULT
            )
            notificationManager2.createNotificationChannel(channel)
        }

        // 构建通知
        val builder = NotificationCompat.Builder(context, "voicePlay")
            .setContentIntent(pendingIntent) // 点击事件
            .setCustomContentView(remoteViews) // 通知拉开前的显示视图
            .setCustomBigContentView(remoteViews) // 通知拉开后的显示视图
            .setShowWhen(false)
            .setSmallIcon(R.drawable.icon)
        val notification = builder.build() // 构建成一个通知对象
        // These two flags stop the user from clearing the notification, so it stays until
        // cancelNotification or the caller removes it.
        notification.flags = notification.flags or Notification.FLAG_NO_CLEAR or Notification.FLAG_ONGOING_EVENT
        val end = System.currentTimeMillis()
        // Logs how long the build took, in milliseconds.
        Logger.i("XxTtsNotificationManage", "end 耗时 ${end - start}")
        return notification
    }
}
