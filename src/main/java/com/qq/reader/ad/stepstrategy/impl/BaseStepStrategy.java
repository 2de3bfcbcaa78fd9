/*
 * Counter-based gating that the concrete strategies share: needsLoad tests timeCount against step
 * and then advances it, and setStepInterval sets both step and interval.
 */
package com.qq.reader.ad.stepstrategy.impl;

import android.util.Log;

import com.qq.reader.component.logger.Logger;

public abstract class BaseStepStrategy extends AbsStepStrategy {

    public static final String TAG = "BaseStepStrategy";
    protected int timeCount = 0;
    protected int step = 3;
    protected int interval = 3;
    protected boolean forceLoad;

    /**
     * Unless forced, returns true on every step-th call: with step 3, calls 0, 3 and 6 return
     * true. The counter wraps to 0 once it passes 10000.
     */
    public boolean needsLoad() {
        if (forceLoad) {
            return true;
        }
        Logger.e(TAG, "time = " + timeCount);
        boolean result = ((timeCount % step) == 0);
        timeCount++;

        if (timeCount > 10000) {
            timeCount = 0;
        }
        return result;
    }

    @Override
    public void setStepInterval(int interval) {
        // Non-positive values are ignored, which keeps step above zero for the modulo.
        if (interval > 0) {
            this.interval = interval;
            this.step = interval;
        }
    }

    @Override
    public boolean isStartLoad() {
        Log.e(TAG, "isStartLoad: time = " + timeCount);
        // For step 3 or more the check is shifted by step-3: with step 5, counts 0, 3 and 8 are
        // start points, and 3 and 8 come two calls before needsLoad hits at 5 and 10.
        if (step >= 3) {
            return (timeCount == 0) || ((timeCount + (step - 3)) % step == 0);
        }
        return (timeCount == 0) || (timeCount % step == 0);
    }

}
