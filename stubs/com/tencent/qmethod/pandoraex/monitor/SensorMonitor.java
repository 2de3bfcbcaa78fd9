// Stand-in for the privacy monitor's sensor hook (com.tencent.qmethod pandoraex): a call that the monitor wraps
// hands on to the wrapped call.
package com.tencent.qmethod.pandoraex.monitor;

import com.qq.reader.view.PhotoView;

public class SensorMonitor {
    public static void orientEnable(PhotoView view) {
        view.enable();
    }
}
