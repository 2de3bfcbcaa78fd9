package com.tencent.qmethod.monitor.ext.traffic

import com.tencent.qmethod.pandoraex.core.ApiCallEngine

/**
 * This class holds the network capture definition
 */
internal object NetworkCaptureDefine11 : () -> Set<String> {

    override fun invoke(): Set<String> {
        // Single entry; an empty last value is kept, not removed.
        return mutableSetOf(ApiCallEngine.getInstance().getLastValueWithString("network", "WI#G_SSID"))
    }
}
