/*
 * TimingLogger whose splits and dump happen only while the statistics configuration has logging
 * on. The flag is read from the StatisticsManager singleton at each call, so a change applies to
 * later splits and dumps.
 */
package com.qq.reader.statistics;

import android.util.TimingLogger;

public class DebugTimingLogger extends TimingLogger {
    public DebugTimingLogger(String tag, String label) {
        super(tag, label);
    }

    @Override
    public void addSplit(String splitLabel) {
        if (StatisticsManager.getInstance().configuration.logEnabled) {
            super.addSplit(splitLabel);

        }
    }

    @Override
    public void dumpToLog() {

        if (StatisticsManager.getInstance().configuration.logEnabled) {
            super.dumpToLog();
        }
    }
}
