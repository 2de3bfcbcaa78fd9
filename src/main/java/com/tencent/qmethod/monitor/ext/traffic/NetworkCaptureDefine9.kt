/*
 * Returns the last values ApiCallEngine recorded for the device keys TM#G_SID and TM#G_SID_I as a
 * set, which holds one element when the two match.
 */
package com.tencent.qmethod.monitor.ext.traffic

import com.tencent.qmethod.pandoraex.core.ApiCallEngine

/**
 * This class holds the network capture definition
 */
internal object NetworkCaptureDefine9 : () -> Set<String> {

    override fun invoke(): Set<String> {
        return mutableSetOf(
            ApiCallEngine.getInstance().getLastValueWithString("device", "TM#G_SID"),
            ApiCallEngine.getInstance().getLastValueWithString("device", "TM#G_SID_I")
        )
    }
}
