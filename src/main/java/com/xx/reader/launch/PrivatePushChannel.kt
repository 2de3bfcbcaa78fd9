/*
 * Registers the app's fixed set of notification channels with NotificationManager on Android O and
 * later, one channel per CHANNEL_NAMES entry, all at default importance. Each map key becomes the
 * channel id and each value becomes the name shown to the user.
 */
package com.xx.reader.launch

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import com.qq.reader.component.logger.Logger

object PrivatePushChannel {

    private val TAG = "PrivatePushChannel"

    private val CHANNEL_NAMES = mapOf(
            "1" to "个人订阅",
            "2" to "到期提醒",
            "3" to "状态提示"
    )

    fun createNotificationChannels(context: Context) {
        // NotificationChannel exists only from API 26, so older systems return here and need no
        // channels.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return
        }
        Logger.i(TAG, "create channel invoked.", true)
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        for ((id, name) in CHANNEL_NAMES) {
            // Creating a channel whose id already exists does not add a second channel, so calling
            // this more than once does not produce duplicates.
            notificationManager.createNotificationChannel(
                    NotificationChannel(id, name, NotificationManager.IMPORTANCE_DEFAULT))
        }
    }
}
