package com.tencent.qmethod.monitor.ext.traffic

import com.tencent.qmethod.pandoraex.core.ApiCallEngine

/**
 * This class holds the network capture definition
 */
internal object NetworkCaptureDefine2 : () -> Set<String> {

    override fun invoke(): Set<String> {
        // One-entry set; the same key also appears in NetworkCaptureDefine3.
        return mutableSetOf(ApiCallEngine.getInstance().getLastValueWithString("device", "BU#SER"))
    }
}
