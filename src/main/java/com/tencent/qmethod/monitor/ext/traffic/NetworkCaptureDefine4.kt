/*
 * Returns the last recorded values for the network keys NI#G_HW_ADDR and WI#G_MA_ADDR as one set,
 * which holds a single element when both are equal.
 */
package com.tencent.qmethod.monitor.ext.traffic

import com.tencent.qmethod.pandoraex.core.ApiCallEngine

/**
 * This class holds the network capture definition
 */
internal object NetworkCaptureDefine4 : () -> Set<String> {

    override fun invoke(): Set<String> {
        return mutableSetOf(
            ApiCallEngine.getInstance().getLastValueWithString("network", "NI#G_HW_ADDR"),
            ApiCallEngine.getInstance().getLastValueWithString("network", "WI#G_MA_ADDR")
        )
    }
}
