/*
 * Local-book strategy: checkStep advances the step counter only when the reader moves forward, to
 * a later page or to the same page with higher progress. It stores the position for the next call.
 */
package com.qq.reader.ad.stepstrategy.impl;

import com.qq.reader.ad.stepstrategy.StepStrategyResult;
import com.qq.reader.component.logger.Logger;

/**
 * 本地书
 */
public class StepStrategyForLocalBook extends BaseStepStrategy {

    private float lastRatio = -1;
    private long lastPos = -1;

    @Override
    public boolean needsLoad() {
        // Same period as the base (step), but forceLoad is ignored here.
        Logger.e(TAG, "time = " + timeCount);
        boolean result = ((timeCount % step) == 0);
        timeCount++;

        if (timeCount > 10000) {
            timeCount = 0;
        }
        return result;
    }

    /**
     * 加载广告的时间节点（检测每一个节点是否达到条件符合的条件）
     *
     * @param curPagePos 翻页的角标（小说、听书属于是第几章）
     * @param progress   阅读进度（0-1）
     */
    @Override
    public StepStrategyResult checkStep(long curPagePos, float progress) {
        // Progress 0 resets the baseline, so that position is treated like a first entry and
        // needsLoad is consulted.
        if (progress == 0) {
            lastRatio = -1;
        }
        if (lastRatio != -1) {
            // A backward or repeated position returns false without advancing timeCount, so going
            // back over pages uses up no step.
            if (curPagePos > lastPos || (curPagePos == lastPos && progress > lastRatio)) {
                result.setShow(needsLoad());
            } else {
                Logger.d(TAG, "NOT curPos > mLastPos....noCheckStep");
                result.setShow(false);
            }
        } else {
            //第一进页面自动显示
            result.setShow(needsLoad());
        }
        // The position is stored on every path, including rejected ones, so the next comparison is
        // against the latest call.
        lastPos = curPagePos;
        lastRatio = progress;
        return result;
    }

}
