/*
 * Returns a one-element insertion-ordered set with the last string ApiCallEngine recorded for the
 * device key TM#G_NWK_OP.
 */
package com.tencent.qmethod.monitor.ext.traffic

import com.tencent.qmethod.pandoraex.core.ApiCallEngine
import java.util.LinkedHashSet

/**
 * This class holds the network capture definition
 */
internal object NetworkCaptureDefine17 : () -> Set<String> {

    override fun invoke(): Set<String> {
        val networkCaptureDefine17Set = LinkedHashSet<String>()
        // Unlike NetworkCaptureDefine8, no empty-string removal is done here.
        networkCaptureDefine17Set.add(
            ApiCallEngine.getInstance().getLastValueWithString("device", "TM#G_NWK_OP"))
        return networkCaptureDefine17Set
    }
}
