/*
 * Gathers the last values ApiCallEngine recorded for five device-category keys into one set.
 */
package com.tencent.qmethod.monitor.ext.traffic

import com.tencent.qmethod.pandoraex.core.ApiCallEngine

/**
 * This class holds the network capture definition
 */
internal object NetworkCaptureDefine3 : () -> Set<String> {

    override fun invoke(): Set<String> {
        return mutableSetOf(
            ApiCallEngine.getInstance().getLastValueWithString("device", "BU#SER"),
            ApiCallEngine.getInstance().getLastValueWithString("device", "TM#G_DID"),
            ApiCallEngine.getInstance().getLastValueWithString("device", "TM#G_DID#I"),
            ApiCallEngine.getInstance().getLastValueWithString("device", "TM#G_IM"),
            ApiCallEngine.getInstance().getLastValueWithString("device", "TM#G_IM#I")
        )
    }
}
