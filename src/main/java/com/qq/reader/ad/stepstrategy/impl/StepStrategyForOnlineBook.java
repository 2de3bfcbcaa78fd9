/*
 * Online-book strategy that uses the base step period and forceLoad. The first call and each
 * forward move (a later page, or the same page with higher progress) consult needsLoad. Any other
 * move reports false and leaves the counter alone.
 */
package com.qq.reader.ad.stepstrategy.impl;

import com.qq.reader.ad.stepstrategy.StepStrategyResult;

/**
 * 在线书
 */
public class StepStrategyForOnlineBook extends BaseStepStrategy {

    private long lastPos = -1;
    private float lastRatio = -1;

    @Override
    public StepStrategyResult checkStep(long curPagePos, float progress) {
        if (lastRatio != -1) {
            if (curPagePos > lastPos || (curPagePos == lastPos && progress > lastRatio)) {
                result.setShow(needsLoad());
            } else {
                result.setShow(false);
            }
        } else {
            //第一进页面自动显示
            result.setShow(needsLoad());
        }
        lastRatio = progress;
        lastPos = curPagePos;
        return result;
    }

}
