// Stand-in for Tencent RMonitor (APM, com.tencent.rmonitor): not rebuilt; no monitor runs and nothing is reported.
package com.tencent.rmonitor;

import android.util.SparseArray;

public class RMonitor {
    private static final SparseArray<Object> sProperties = new SparseArray<>();
    private static int sStartedMode;

    /** Keeps a property (app id, user id, version, log level, ...) by its numeric key. */
    public static boolean setProperty(int key, Object value) {
        synchronized (sProperties) { sProperties.put(key, value); }
        return true;
    }

    /** Records the requested monitors; none is started. */
    public static void startMonitors(int mode) { sStartedMode |= mode; }
}
