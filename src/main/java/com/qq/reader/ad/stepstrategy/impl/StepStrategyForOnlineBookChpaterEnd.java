/*
 * Chapter-end ad strategy. checkStep compares the chapter index with the previous one and consults
 * a counter with period step+1 for the same or a later chapter. isStartLoad reports the last
 * checkStep decision, so it is meaningful only after checkStep.
 */
package com.qq.reader.ad.stepstrategy.impl;

import com.qq.reader.ad.stepstrategy.StepStrategyResult;
import com.qq.reader.component.logger.Logger;

public class StepStrategyForOnlineBookChpaterEnd extends BaseStepStrategy {
    /**
     * Hides the base TAG, so logs from this class carry their own tag.
     */
    private static final String TAG = "StepStrategyForOnlineBookChpaterEnd";

    private long lastChapterIndex = -1;

    @Override
    public boolean needsLoad() {
        if (forceLoad) {
            return true;
        }
        Logger.e(TAG, "time = " + timeCount);
        // With step 3, checks 0, 4 and 8 show. forceLoad returns true without advancing the
        // counter.
        boolean result = ((timeCount % (step + 1)) == 0);
        timeCount++;

        if (timeCount > 10000) {
            timeCount = 0;
        }
        return result;
    }

    @Override
    public boolean isStartLoad() {
        return result.isShow();
    }

    @Override
    public StepStrategyResult checkStep(long curPagePos, float progress) {
        // The same chapter also passes (<=), so repeated checks on one chapter still advance
        // timeCount. A backward jump returns false and leaves the counter as it was. The initial
        // -1 lets chapter 0 pass.
        if (lastChapterIndex <= curPagePos) {
            Logger.d(TAG, "StepStrategyForOnlineBookChpaterEnd.checkStep() -> mChapterIndex <= buffCurPos");
            result.setShow(needsLoad());
        } else {
            Logger.d(TAG, "StepStrategyForOnlineBookChpaterEnd.checkStep() -> mChapterIndex > buffCurPos");
            result.setShow(false);
        }
        Logger.d(TAG, "StepStrategyForOnlineBookChpaterEnd.checkStep() -> 是否可加载章尾广告：" + result.isShow());
        lastChapterIndex = curPagePos;
        return result;
    }

}
