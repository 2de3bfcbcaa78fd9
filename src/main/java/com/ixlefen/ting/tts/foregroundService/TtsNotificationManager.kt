/*
 * Singleton that builds and tracks the ongoing playback notification: a custom RemoteViews layout
 * from an INotificationProvider, with each present control view sending a package-scoped broadcast
 * named after its key, and a tap on the body opening the provider's activity. setProvider must be
 * called before buildNotification to get the custom layout; otherwise a plain notification with
 * empty text is returned and nothing is stored. buildNotification also records the context that
 * getNotificationManager needs, so cancelNotification and showNotification do nothing until a
 * build has run.
 */
package com.ixlefen.ting.tts.foregroundService

import android.annotation.SuppressLint
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import com.ixlefen.reader.framework.utils.log.Logger
import com.ixlefen.ting.tts.R

/**
 * @Description: 顶部旁白播放状态栏
 */
class TtsNotificationManager private constructor() {
    /**
     * Null until buildNotification sets it, and while null getNotificationManager returns null.
     */
    private var context: Context? = null
    /**
     * Replaced on every custom build and exposed through getRemoteViews.
     */
    private var remoteViews: RemoteViews? = null
    private var notificationManager: NotificationManager? = null
    /**
     * Only the custom build stores its result here, so it stays null before the first one;
     * showNotification posts this value.
     */
    private var notification: Notification? = null
    private var provider: INotificationProvider? = null

    companion object {
        /**
         * Kotlin's lazy is synchronized by default, so concurrent first calls still share one
         * instance.
         */
        private val instanceLazy: Lazy<TtsNotificationManager> = lazy { TtsNotificationManager() }

        fun getInstance(): TtsNotificationManager {
            return instanceLazy.value
        }
    }

    /**
     * Caches the system service after the first successful lookup; without a context it returns
     * null and tries again on the next call.
     */
    @SuppressLint("WrongConstant")
    private fun getNotificationManager(): NotificationManager? {
        if (notificationManager == null) {
            context?.let {
                val service = it.getSystemService(Context.NOTIFICATION_SERVICE)
                if (service != null) {
                    notificationManager = service as NotificationManager
                }
            }
        }
        return notificationManager
    }

    /**
     * Uses the same id 10 that the service passed to startForeground.
     */
    fun cancelNotification() {
        Logger.debug("TtsNotificationManager", "closePlayNotification")
        getNotificationManager()?.cancel(10)
    }

    fun getRemoteViews(): RemoteViews? {
        return remoteViews
    }

    /**
     * FLAG_IMMUTABLE exists from API 23, so earlier versions get no extra flag.
     */
    private fun immutableFlag(): Int {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) PendingIntent.FLAG_IMMUTABLE else 0
    }

    @SuppressLint("WrongConstant")
    fun buildNotification(context: Context): Notification {
        // Stored first so that getNotificationManager can reach the system service when the
        // channel is created below.
        this.context = context
        val begin = System.currentTimeMillis()
        Logger.debug("TtsNotificationManager", "start at $begin")
        provider?.let { provider ->
            remoteViews = RemoteViews(context.packageName, provider.getLayoutId())
            val idsMap = provider.getViewIds()

            // Each key is optional, and a missing id leaves that view without a click action. All
            // six broadcasts use request code 0 but have different actions, so each gets its own
            // PendingIntent.
            idsMap["pre_15_second"]?.let {
                val pending1 = PendingIntent.getBroadcast(
                    context,
                    0,
                    Intent("pre_15_second").setPackage(context.packageName),
                    immutableFlag()
                )
                remoteViews?.setOnClickPendingIntent(it, pending1)
            }

            idsMap["last_chapter"]?.let {
                val pending2 = PendingIntent.getBroadcast(
                    context,
                    0,
                    Intent("last_chapter").setPackage(context.packageName),
                    immutableFlag()
                )
                remoteViews?.setOnClickPendingIntent(it, pending2)
            }

            idsMap["play_chapter"]?.let {
                val pending3 = PendingIntent.getBroadcast(
                    context,
                    0,
                    Intent("play_chapter").setPackage(context.packageName),
                    immutableFlag()
                )
                remoteViews?.setOnClickPendingIntent(it, pending3)
            }

            // The key and the action are spelled "next_chpater", matching the interface comment,
            // and both must match the provider's map and the listener exactly.
            idsMap["next_chpater"]?.let {
                val pending4 = PendingIntent.getBroadcast(
                    context,
                    0,
                    Intent("next_chpater").setPackage(context.packageName),
                    immutableFlag()
                )
                remoteViews?.setOnClickPendingIntent(it, pending4)
            }

            idsMap["next_15_second"]?.let {
                val pending5 = PendingIntent.getBroadcast(
                    context,
                    0,
                    Intent("next_15_second").setPackage(context.packageName),
                    immutableFlag()
                )
                remoteViews?.setOnClickPendingIntent(it, pending5)
            }

            idsMap["close_tts"]?.let {
                val pending6 = PendingIntent.getBroadcast(
                    context,
                    0,
                    Intent("close_tts").setPackage(context.packageName),
                    immutableFlag()
                )
                remoteViews?.setOnClickPendingIntent(it, pending6)
            }

            val clickIntent = Intent(context, provider.getActivityClass())
            // The context may be the application context, which needs FLAG_ACTIVITY_NEW_TASK to
            // start an activity.
            clickIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            // With FLAG_UPDATE_CURRENT, a rebuild refreshes an existing matching PendingIntent
            // instead of keeping the old one.
            val pendingIntent = PendingIntent.getActivity(
                context,
                0,
                clickIntent,
                PendingIntent.FLAG_UPDATE_CURRENT or immutableFlag()
            )
            val channelId = "voicePlay"
            // Channels exist from API 26. Creating a channel whose id already exists does not
            // duplicate it, so each build can call this.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val channel = NotificationChannel(
                    channelId,
                    "播放控制",
                    NotificationManager.IMPORTANCE_LOW
                )
                getNotificationManager()?.createNotificationChannel(channel)
            }

            val builder: NotificationCompat.Builder =
                NotificationCompat.Builder(context, channelId)
            builder.setContentIntent(pendingIntent)
            // The same views serve both the collapsed and the expanded layout.
            builder.setCustomContentView(remoteViews)
            builder.setCustomBigContentView(remoteViews)
            builder.setShowWhen(false)
            builder.setSmallIcon(provider.getSmallIconRes())

            val notification = builder.build()
            // ONGOING_EVENT and NO_CLEAR keep the notification from being swiped or cleared away.
            notification.flags = notification.flags or Notification.FLAG_ONGOING_EVENT or
                    Notification.FLAG_NO_CLEAR
            this.notification = notification
            Logger.debug("TtsNotificationManager", "end 耗时 ${System.currentTimeMillis() - begin}")
            return notification
        }
        // Reached only when no provider is set: a minimal low-priority notification on the same
        // channel. It is not stored, so showNotification will not post it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getNotificationManager()?.createNotificationChannel(
                NotificationChannel("voicePlay", "播放控制", NotificationManager.IMPORTANCE_LOW)
            )
        }
        val defaultBuilder: NotificationCompat.Builder =
            NotificationCompat.Builder(context, "voicePlay")
        defaultBuilder.setSmallIcon(R.drawable.ic_author)
                .setContentTitle("")
                .setContentText("")
                .setShowWhen(false)
                .setPriority(NotificationCompat.PRIORITY_LOW)
        return defaultBuilder.build()
    }

    /**
     * Posts the last stored custom notification under id 10, and that value is null before any
     * custom build.
     */
    fun showNotification() {
        getNotificationManager()?.notify(
            10,
            notification
        )
    }

    /**
     * Takes effect on the next buildNotification; passing null makes later builds return the plain
     * fallback.
     */
    fun setProvider(provider: INotificationProvider?) {
        this.provider = provider
    }
}
