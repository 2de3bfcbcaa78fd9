/*
 * Offline resource collector that contributes nothing: collect returns a new, empty list on every
 * call.
 */
package com.ixlefen.ting.tts.resouce.collector

import com.ixlefen.ting.tts.resouce.SDKOfflineResource

class BookOfflineResourcesCollector:OfflineResourcesCollector {

    override fun collect(): List<SDKOfflineResource> {
        return arrayListOf()
    }

}
