/*
 * Foreground service that, on each start command, promotes itself with the notification built by
 * TtsNotificationManager and cancels that notification when destroyed. It only supports being
 * started, because onBind returns null.
 */
package com.ixlefen.ting.tts.foregroundService

import android.app.Service
import android.content.Intent
import android.os.IBinder
import com.ixlefen.reader.framework.utils.log.Logger

/**
 * @Description: 前台服务
 */
class TtsForegroundService : Service() {

    private val TAG = "TtsForegroundService"
    /**
     * Set after startForeground, so onDestroy cancels the notification only if it was shown.
     */
    private var started = false


    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onDestroy() {
        super.onDestroy()
        Logger.debug(TAG, "结束前台服务")
        if (started) {
            TtsNotificationManager.getInstance().cancelNotification()
            started = false
        }
    }


    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Logger.debug(TAG, "onStartCommand")

        // Id 10 is the same id that TtsNotificationManager cancels and notifies with.
        startForeground(
                10,
                TtsNotificationManager.getInstance().buildNotification(applicationContext)
        )
        started = true
        Logger.debug(TAG, "已启动前台服务")
        return super.onStartCommand(intent, flags, startId)
    }

}
