// Stand-in for Tencent RMonitor (APM, com.tencent.rmonitor): not rebuilt; no monitor runs and nothing is reported.
package com.tencent.rmonitor.common.logger;

public enum LogState {
    OFF(0), ERROR(1), WARN(2), INFO(3), DEBUG(4), VERBOS(5);

    private final int value;

    LogState(int value) { this.value = value; }

    public int getValue() { return value; }
}
