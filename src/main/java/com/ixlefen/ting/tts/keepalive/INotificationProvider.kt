/*
 * Supplies the notification id, the notification and an optional channel for the foreground
 * service.
 */
package com.ixlefen.ting.tts.keepalive

import android.app.Notification
import android.app.NotificationChannel

interface INotificationProvider {

    val notificationId: Int

    val notification: Notification

    val channel: NotificationChannel?
}
