/*
 * TimingLogger whose split recording and log dump run only when Debug.testBuild is true; in other
 * builds both calls do nothing.
 */
package com.qq.reader.common.utils;

import android.util.TimingLogger;

import com.xx.reader.appconfig.Debug;

public class DebugTimingLogger extends TimingLogger {
    public DebugTimingLogger(String tag, String label) {
        super(tag, label);
    }

    @Override
    public void addSplit(String splitLabel) {
        if (Debug.testBuild) {
            super.addSplit(splitLabel);
        }
    }

    @Override
    public void dumpToLog() {
        if (Debug.testBuild) {
            super.dumpToLog();
        }
    }
}
