/*
 * Abstracts the check for whether a network connection is currently usable.
 */
package com.ixlefen.ting.tts.utils.network

import android.content.Context

/**
 * 网络感知
 */
interface INetworkInspector {
    fun isNetworkAvailable(context: Context): Boolean
}
