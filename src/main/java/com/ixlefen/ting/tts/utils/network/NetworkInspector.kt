/*
 * Implements the network check by delegating straight to NetUtils.isNetworkAvailable with the
 * given context.
 */
package com.ixlefen.ting.tts.utils.network

import android.content.Context
import com.ixlefen.dataReporter.utils.NetUtils

class NetworkInspector : INetworkInspector {

    override fun isNetworkAvailable(context: Context): Boolean {
        return NetUtils.isNetworkAvailable(context)
    }

}
