package com.ixlefen.component.imageloader

import android.content.Context
import com.bumptech.glide.manager.ConnectivityMonitor
import com.bumptech.glide.manager.ConnectivityMonitorFactory
import com.bumptech.glide.manager.DefaultConnectivityMonitorFactory

/**
 * Glide restarts failed requests when the network comes back. Until the app allows network-state
 * reads (privacy consent), this factory gives Glide a monitor that does not watch the network.
 */
object YWConnectivityMonitorFactory : ConnectivityMonitorFactory {
    @Volatile
    @JvmStatic
    var networkMonitorAllowed: Boolean = false

    /** True: Glide is to take this factory instead of its own. */
    fun useGlideConnectivityMonitorFactory(): Boolean = true

    override fun build(context: Context, listener: ConnectivityMonitor.ConnectivityListener): ConnectivityMonitor {
        if (networkMonitorAllowed) {
            return DefaultConnectivityMonitorFactory().build(context, listener)
        }
        return object : ConnectivityMonitor {
            override fun onStart() {}
            override fun onStop() {}
            override fun onDestroy() {}
        }
    }
}
