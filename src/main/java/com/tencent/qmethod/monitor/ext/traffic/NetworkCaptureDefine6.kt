package com.tencent.qmethod.monitor.ext.traffic

import com.tencent.qmethod.pandoraex.core.ApiCallEngine

/**
 * This class holds the network capture definition
 */
internal object NetworkCaptureDefine6 : () -> Set<String> {

    override fun invoke(): Set<String> {
        // Single entry holding the last value; an empty value is kept.
        return mutableSetOf(ApiCallEngine.getInstance().getLastValueWithString("device", "TM#G_SIM_SE_NUM"))
    }
}
