package com.tencent.qmethod.pandoraex.monitor;

import android.util.Log;

/** Logs each watched system call with whether it happened without recent user interaction. */
final class ApiCallRecorder {
    private ApiCallRecorder() {
    }

    static void record(String module, String api) {
        if (Log.isLoggable("PandoraEx", Log.DEBUG)) {
            Log.d("PandoraEx", module + "#" + api + (SilentCallMonitor.isSilent() ? " (silent)" : ""));
        }
    }
}
