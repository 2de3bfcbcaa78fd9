package com.tencent.qmethod.monitor.ext.traffic

import com.tencent.qmethod.pandoraex.core.ApiCallEngine

/**
 * This class holds the network capture definition
 */
internal object NetworkCaptureDefine5 : () -> Set<String> {

    override fun invoke(): Set<String> {
        // Single entry holding the last value; an empty value is kept.
        return mutableSetOf(ApiCallEngine.getInstance().getLastValueWithString("device", "BU#MODEL"))
    }
}
