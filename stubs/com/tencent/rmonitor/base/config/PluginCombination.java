// Stand-in for Tencent RMonitor (APM, com.tencent.rmonitor): not rebuilt; no monitor runs and nothing is reported.
package com.tencent.rmonitor.base.config;

public class PluginCombination {
    public static final CompanionObject Companion = new CompanionObject();

    public static final class CompanionObject {
        /** Every monitor bit RMonitorConstants names (file/db io, looper, frames, leaks, battery, bitmaps, fd, native memory). */
        public int getModeAll() {
            return 1 | 1 << 1 | 1 << 2 | 1 << 3 | 1 << 4 | 1 << 5 | 1 << 6 | 1 << 7 | 1 << 16 | 1 << 17 | 1 << 20 | 1 << 21;
        }

        /** The monitors considered stable: looper, dropped frames, leaks and memory ceiling. */
        public int getModeStable() { return 1 << 2 | 1 << 3 | 1 << 6 | 1 << 7; }
    }
}
