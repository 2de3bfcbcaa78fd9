// Stand-in for the privacy monitor's core (com.tencent.qmethod pandoraex, no registry serves it): the handler of its own worker thread.
package com.tencent.qmethod.pandoraex.core;

import android.os.Handler;
import android.os.HandlerThread;

public class DefaultThreadHandler {
    private static volatile Handler sHandler;

    public static Handler getDefaultThreadHandler() {
        if (sHandler == null) {
            synchronized (DefaultThreadHandler.class) {
                if (sHandler == null) {
                    HandlerThread thread = new HandlerThread("pandora_default_thread");
                    thread.start();
                    sHandler = new Handler(thread.getLooper());
                }
            }
        }
        return sHandler;
    }
}
