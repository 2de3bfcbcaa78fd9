package com.tencent.qmethod.pandoraex.monitor;

import android.os.SystemClock;

/**
 * Records when the user last touched the app, so privacy-sensitive calls made without a recent
 * interaction ("silent" calls) can be told apart.
 */
public class SilentCallMonitor {
    private static final long SILENT_AFTER_MS = 30_000L;
    private static volatile long sLastInteraction;

    public static void onUserInteraction() {
        sLastInteraction = SystemClock.elapsedRealtime();
    }

    public static long getLastUserInteractionTime() {
        return sLastInteraction;
    }

    public static boolean isSilent() {
        return sLastInteraction == 0 || SystemClock.elapsedRealtime() - sLastInteraction > SILENT_AFTER_MS;
    }
}
