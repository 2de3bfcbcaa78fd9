/*
 * Each invocation returns a new MultiDownloadListenerImpl; no instance is cached.
 */
package com.xx.reader.ttsplay

internal object MultiDownloadListenerFactory : () -> MultiDownloadListenerImpl {

    override fun invoke(): MultiDownloadListenerImpl {
        return MultiDownloadListenerImpl()
    }
}
