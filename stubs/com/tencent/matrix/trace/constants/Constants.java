// Stand-in for Tencent Matrix (APM, com.tencent.matrix): not rebuilt; plugins run, but no method tracing is instrumented.
package com.tencent.matrix.trace.constants;

public class Constants {
    public static final int BUFFER_SIZE = 100 * 10000;
    public static final int DEFAULT_STARTUP_THRESHOLD_MS_WARM = 4 * 1000;
    public static final int DEFAULT_STARTUP_THRESHOLD_MS_COLD = 10 * 1000;

    public enum Type { NORMAL, ANR, STARTUP, LAG, SIGNAL_ANR, HEAVY, FPS }
}
