/*
 * Returns NetworkCaptureHelper.sBroadcastPkgSet directly, adding no filtering of its own, so its
 * contents are whatever that helper recorded.
 */
package com.tencent.qmethod.monitor.ext.traffic

import com.tencent.qmethod.pandoraex.core.ext.netcap.NetworkCaptureHelper
import java.util.LinkedHashSet

/**
 * This class holds the network capture definition
 */
internal object NetworkCaptureDefine14 : () -> LinkedHashSet<String> {

    override fun invoke(): LinkedHashSet<String> {
        return NetworkCaptureHelper.sBroadcastPkgSet
    }
}
