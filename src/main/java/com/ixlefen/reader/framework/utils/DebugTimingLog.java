/*
 * Wraps the platform TimingLogger under a fixed tag. A single static switch, shared by every
 * instance, skips adding splits and dumping unless it is set to true.
 */
package com.ixlefen.reader.framework.utils;

import android.util.TimingLogger;

public class DebugTimingLog extends TimingLogger {

    public static boolean enabled = false;

    public DebugTimingLog(String label) {
        super("DebugTimingLog", label);
    }

    @Override
    public void addSplit(String splitLabel) {
        if (enabled) {
            super.addSplit(splitLabel);
        }
    }

    @Override
    public void dumpToLog() {
        if (enabled) {
            super.dumpToLog();
        }
    }
}
