/*
 * Middle ad strategy for online books. It has the same forward gate and step+1 period as the
 * bottom strategy, and forceLoad skips the counter.
 */
package com.qq.reader.ad.stepstrategy.impl;

import com.qq.reader.ad.stepstrategy.StepStrategyResult;
import com.qq.reader.component.logger.Logger;

/**
 * 在线书，中部
 */
public class StepStrategyForOnlineBookMiddle extends BaseStepStrategy {

    private long lastPos = -1;
    private float lastRatio = -1;

    @Override
    public boolean needsLoad() {
        if (forceLoad) {
            return true;
        }
        Logger.e(TAG, "time = " + timeCount);
        // With step 3, checks 0, 4 and 8 show. The counter wraps to 0 once it passes 10000.
        boolean result = ((timeCount % (step + 1)) == 0);
        timeCount++;

        if (timeCount > 10000) {
            timeCount = 0;
        }
        return result;
    }

    @Override
    public StepStrategyResult checkStep(long curPagePos, float progress) {
        // A backward or repeated position reports false and does not advance timeCount, so
        // scrolling back never uses up a step.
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
