/*
 * Keeps text-to-speech alive by starting and binding TtsForegroundService, which then shows a
 * caller-supplied notification and makes itself a foreground service. Each helper stores its
 * provider in a static weak reference when it is constructed. The service's onCreate and onDestroy
 * read that reference through startForegroundNotification and cancelNotification. A helper must
 * exist before keepAlive creates the service, so the provider is set in time. unKeepAlive unbinds
 * and then stops the service.
 */
package com.ixlefen.ting.tts.keepalive

import android.app.NotificationManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Build
import android.os.IBinder
import com.tencent.qmethod.pandoraex.monitor.RelationBootMonitor
import com.ixlefen.reader.framework.utils.log.Logger
import java.lang.ref.WeakReference

internal class KeepAliveHelper(
        private val context: Context,
        private val notificationProvider: INotificationProvider
) {

    /**
     * Tracks whether the binding is live: the connection callbacks set and clear it, and
     * unKeepAlive resets it.
     */
    private var bound = false

    private val serviceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            this@KeepAliveHelper.bound = true
        }

        override fun onServiceDisconnected(name: ComponentName) {
            this@KeepAliveHelper.bound = false
        }

    }

    init {
        // Overwrites the shared reference, so the provider of the most recently created helper is
        // the one the service uses. The weak reference does not keep that provider alive.
        providerRef = WeakReference<INotificationProvider>(notificationProvider)
    }

    fun keepAlive() {
        Logger.info(TAG, "keepAlive start")
        val intent = Intent(context, TtsForegroundService::class.java)
        try {
            // The service is started as well as bound, so it keeps running after unbind until
            // stopService is called.
            RelationBootMonitor.startService(context, intent)
            RelationBootMonitor.bindService(context, intent, serviceConnection, Context.BIND_IMPORTANT)
        } catch (e: Exception) {
            Logger.error(TAG, "keepAlive error: ${e.message}")
            // The fallback runs only on Android O and later: if the plain start threw, the service
            // is started as a foreground service and bound again. On older versions the failure is
            // only logged.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent)
                RelationBootMonitor.bindService(context, intent, serviceConnection, Context.BIND_IMPORTANT)
            }
        }
    }

    fun unKeepAlive() {
        Logger.info(TAG, "unKeepAlive")
        val intent = Intent(context, TtsForegroundService::class.java)
        try {
            // unbindService throws if this connection is not bound, so the failure is logged and
            // teardown continues to stopService.
            context.unbindService(serviceConnection)
        } catch (e: Exception) {
            Logger.error(TAG, "unKeepAlive unbind error: ${e.message}")
        }
        bound = false
        try {
            context.stopService(intent)
        } catch (e: Exception) {
            Logger.error(TAG, "unKeepAlive error: ${e.message}")
        }
    }

    companion object {

        private const val TAG = "KeepAliveHelper"
        private var providerRef: WeakReference<INotificationProvider>? = null

        fun startForegroundNotification(service: TtsForegroundService) {
            Logger.info(TAG, "onCreateService")
            // Returns without calling startForeground if no helper was ever created or the
            // provider has been garbage collected.
            val provider = providerRef?.get() ?: return

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val channel = provider.channel
                // A missing channel only logs an error; startForeground still runs with the
                // provider's notification.
                if (channel != null) {
                    (service.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager)
                            ?.createNotificationChannel(channel)
                } else {
                    Logger.error(TAG, "Android O 及以上版本需要提供 Channel，否则可能会导致通知栏不显示")
                }
            }
            Logger.warn(TAG, "$service startForeground start")
            // Exceptions from startForeground are logged and not rethrown, so the service's
            // onCreate finishes normally.
            try {
                service.startForeground(provider.notificationId, provider.notification)
                Logger.warn(TAG, "$service startForeground end")
            } catch (e: Exception) {
                Logger.error(TAG, "startForeground error: ${e.message}")
            }
        }

        fun cancelNotification(service: TtsForegroundService) {
            Logger.info(TAG, "onBeforeDestroy")
            // Cancels by the provider's id; if the provider is gone, nothing is cancelled.
            providerRef?.get()?.let { provider ->
                (service.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager)?.cancel(
                        provider.notificationId)
            }
        }
    }
}
