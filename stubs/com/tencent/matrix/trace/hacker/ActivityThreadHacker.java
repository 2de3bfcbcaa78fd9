// Stand-in for Tencent Matrix (APM, com.tencent.matrix): not rebuilt; plugins run, but no method tracing is instrumented.
package com.tencent.matrix.trace.hacker;

import android.os.SystemClock;

import com.tencent.matrix.trace.core.AppMethodBeat;

public class ActivityThreadHacker {
    private static final long sApplicationCreateBeginTime = SystemClock.uptimeMillis();
    private static long sApplicationCreateEndTime = 0L;
    public static AppMethodBeat.IndexRecord sLastLaunchActivityMethodIndex = new AppMethodBeat.IndexRecord();
    public static AppMethodBeat.IndexRecord sApplicationCreateBeginMethodIndex = new AppMethodBeat.IndexRecord();
    public static int sApplicationCreateScene = Integer.MIN_VALUE;

    /** Start of the process as this class saw it (first use). */
    public static long getEggBrokenTime() { return sApplicationCreateBeginTime; }

    public static long getApplicationCost() {
        if (sApplicationCreateEndTime == 0L) sApplicationCreateEndTime = SystemClock.uptimeMillis();
        return sApplicationCreateEndTime - sApplicationCreateBeginTime;
    }
}
