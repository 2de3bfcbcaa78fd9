/*
 * A foreground service that exists so TTS keeps running. In onCreate it shows the keep-alive
 * notification through KeepAliveHelper. In onDestroy it cancels that notification and leaves the
 * foreground state. Its binder has no methods, so binding only ties the service's lifetime to the
 * client's connection.
 */
package com.ixlefen.ting.tts.keepalive

import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.IBinder
import com.ixlefen.reader.framework.utils.log.Logger

class TtsForegroundService : Service() {

    private val tag = "TtsForegroundService"

    private val binder = ServiceBinder()

    override fun onBind(intent: Intent?): IBinder {
        return binder
    }

    override fun onCreate() {
        super.onCreate()
        Logger.info(tag, "$this onCreate")
        KeepAliveHelper.startForegroundNotification(this)
    }

    override fun onDestroy() {
        Logger.info(tag, "$this onDestroy")
        KeepAliveHelper.cancelNotification(this)
        stopForeground(true)
        super.onDestroy()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Logger.info(tag, "$this onStartCommand")
        return super.onStartCommand(intent, flags, startId)
    }

    inner class ServiceBinder : Binder()
}
