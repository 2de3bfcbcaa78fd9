/*
 * Strategy that does nothing: it always permits loading, ignores interval changes, and checkStep
 * returns the shared result without changing it.
 */
package com.qq.reader.ad.stepstrategy.impl;

import com.qq.reader.ad.stepstrategy.StepStrategyResult;

public class DefalutStrategy extends AbsStepStrategy {

    @Override
    public void setStepInterval(int interval) {

    }

    @Override
    public boolean isStartLoad() {
        return true;
    }

    @Override
    public StepStrategyResult checkStep(long curPagePos, float progress) {
        return result;
    }

}
