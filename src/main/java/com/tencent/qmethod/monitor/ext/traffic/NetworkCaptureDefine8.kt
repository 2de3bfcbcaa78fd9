/*
 * Collects the last location-category values for five cell-related keys into one set, then drops
 * the empty string.
 */
package com.tencent.qmethod.monitor.ext.traffic

import com.tencent.qmethod.pandoraex.core.ApiCallEngine

/**
 * This class holds the network capture definition
 */
internal object NetworkCaptureDefine8 : () -> Set<String> {

    override fun invoke(): Set<String> {
        val cells = mutableSetOf(ApiCallEngine.getInstance().getLastValueWithString("location", "GCL#G_CID"))
        cells.add(ApiCallEngine.getInstance().getLastValueWithString("location", "CCL#G_BASE_STAT_ID"))
        cells.add(ApiCallEngine.getInstance().getLastValueWithString("location", "CIT#G_CID"))
        cells.add(ApiCallEngine.getInstance().getLastValueWithString("location", "CIL#G_CI"))
        // The empty string is removed after all five adds, so three empty results plus two
        // distinct values give a set of size two.
        return cells.apply { add(ApiCallEngine.getInstance().getLastValueWithString("location", "CIW#G_CID")) }
            .apply { remove("") }
    }
}
