/*
 * Source of offline resource bundles; each implementation returns its own list.
 */
package com.ixlefen.ting.tts.resouce.collector

import com.ixlefen.ting.tts.resouce.SDKOfflineResource

interface OfflineResourcesCollector{

    fun collect(): List<SDKOfflineResource>

}
