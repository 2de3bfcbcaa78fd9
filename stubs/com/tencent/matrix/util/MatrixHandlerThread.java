// Stand-in for Tencent Matrix (APM, com.tencent.matrix): not rebuilt; plugins run, but no method tracing is instrumented.
package com.tencent.matrix.util;

import android.os.Handler;
import android.os.HandlerThread;

public class MatrixHandlerThread {
    private static HandlerThread sDefaultThread;
    private static Handler sDefaultHandler;

    public static synchronized HandlerThread getDefaultHandlerThread() {
        if (sDefaultThread == null) {
            sDefaultThread = new HandlerThread("default_matrix_thread");
            sDefaultThread.start();
            sDefaultHandler = new Handler(sDefaultThread.getLooper());
        }
        return sDefaultThread;
    }

    public static synchronized Handler getDefaultHandler() {
        getDefaultHandlerThread();
        return sDefaultHandler;
    }
}
