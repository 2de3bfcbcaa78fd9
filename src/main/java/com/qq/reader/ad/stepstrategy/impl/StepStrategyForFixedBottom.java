/*
 * Bottom-slot strategy that shows on every (interval+1)-th check, whatever the page position or
 * progress, and always allows a load to start.
 */
package com.qq.reader.ad.stepstrategy.impl;

import com.qq.reader.ad.stepstrategy.StepStrategyResult;
import com.qq.reader.component.logger.Logger;

public class StepStrategyForFixedBottom extends BaseStepStrategy {

    private long lastPos = -1;
    private float lastRatio = -1;

    @Override
    public boolean needsLoad() {
        Logger.e(TAG, "time = " + timeCount);
        // Unlike the base, forceLoad is ignored and the period is interval+1: with interval 3,
        // checks 0, 4 and 8 return true.
        boolean result = ((timeCount % (interval + 1)) == 0);
        timeCount++;

        if (timeCount > 10000) {
            timeCount = 0;
        }
        return result;
    }

    @Override
    public boolean isStartLoad() {
        return true;
    }

    /**
     * 加载广告的时间节点（检测每一个节点是否达到条件符合的条件）
     *
     * @param curPagePos 翻页的角标（小说、听书属于是第几章）
     * @param progress   阅读进度（0-1）
     */
    @Override
    public StepStrategyResult checkStep(long curPagePos, float progress) {
        result.setShow(needsLoad());
        return result;
    }

}
