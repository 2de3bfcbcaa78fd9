package com.tencent.qmethod.monitor.ext.traffic

import com.tencent.qmethod.pandoraex.core.ext.netcap.NetworkCaptureHelper

/**
 * This class holds the network capture definition
 */
internal object NetworkCaptureDefine7 : () -> HashSet<String> {

    override fun invoke(): HashSet<String> {
        // The helper's set is handed back directly; no copy is taken here.
        return NetworkCaptureHelper.sClipBoardSet
    }
}
