/*
 * Wraps ConnectivityManager network callbacks. init registers one app-wide callback that flips a
 * private connected flag. registerCallback and unregisterCallback let callers attach and detach
 * their own callbacks, using the same request built with no extra criteria.
 */
package com.xx.reader.app

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkRequest
import com.qq.reader.component.logger.Logger

/**
 * Desc:  网络管理工具类
 */

@SuppressLint("StaticFieldLeak")
object NetworkUtil {

    private val TAG = "NetworkUtil"

    /**
     * Starts true, so the app counts as connected until a callback reports otherwise.
     */
    private var isConnected = true

    fun init(application: Application?) {
        // A null application, or a service that isn't a ConnectivityManager, leaves nothing
        // registered.
        application ?: return
        val cm = application.getSystemService(Context.CONNECTIVITY_SERVICE)
        (cm as? ConnectivityManager)?.let { connectivityManager ->
            val builder = NetworkRequest.Builder().build()
            connectivityManager.registerNetworkCallback(builder, object :
                ConnectivityManager.NetworkCallback() {
                override fun onAvailable(network: Network) {
                    super.onAvailable(network)
                    isConnected = true
                    Logger.i(TAG, "onAvailable ...")
                }

                override fun onUnavailable() {
                    super.onUnavailable()
                    isConnected = false
                    Logger.i(TAG, "onUnavailable ...")
                }

                // Losing any one network clears the flag, and only onAvailable sets it again.
                override fun onLost(network: Network) {
                    super.onLost(network)
                    isConnected = false
                    Logger.i(TAG, "onLost ...")
                }
            })
        }
    }

    fun registerCallback(context: Context?, networkCallback: ConnectivityManager.NetworkCallback?) {
        context ?: return
        networkCallback ?: return
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE)
        (cm as? ConnectivityManager)?.let { connectivityManager ->
            val builder = NetworkRequest.Builder().build()
            connectivityManager.registerNetworkCallback(builder, networkCallback)
        }
    }

    /**
     * Pass the same callback instance that was given to registerCallback; the platform rejects a
     * callback that is not registered.
     */
    fun unregisterCallback(context: Context, networkCallback: ConnectivityManager.NetworkCallback) {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE)
        (cm as? ConnectivityManager)?.unregisterNetworkCallback(networkCallback)
    }

}
