/*
 * Bottom ad strategy for online books. It uses the same forward-movement gate as the online-book
 * strategy, but with a period of step+1.
 */
package com.qq.reader.ad.stepstrategy.impl;

import com.qq.reader.ad.stepstrategy.StepStrategyResult;
import com.qq.reader.component.logger.Logger;

/**
 * 在线书，底部
 */
public class StepStrategyForOnlineBookBottom extends BaseStepStrategy {

    private long lastPos = -1;
    private float lastRatio = -1;

    @Override
    public boolean needsLoad() {
        if (forceLoad) {
            return true;
        }
        Logger.e(TAG, "time = " + timeCount);
        // The period is step+1, so with step 3 checks 0, 4 and 8 show. forceLoad skips the counter
        // entirely.
        boolean result = ((timeCount % (step + 1)) == 0);
        timeCount++;

        if (timeCount > 10000) {
            timeCount = 0;
        }
        return result;
    }

    @Override
    public StepStrategyResult checkStep(long curPagePos, float progress) {
        // A lastRatio of -1 means no earlier call. After the first call, only forward movement
        // advances the counter; other moves report false.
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
