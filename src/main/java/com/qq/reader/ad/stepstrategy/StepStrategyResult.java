/*
 * Holds the show decision a step strategy produces, and counts each time that decision is set to
 * true.
 */
package com.qq.reader.ad.stepstrategy;

/**
 * 步进式结果
 */
public class StepStrategyResult {

    private int showCount = 0;
    private boolean show = false;

    public boolean isShow() {
        return show;
    }

    public void setShow(boolean show) {
        if (show) {
            showCount++;
        }
        this.show = show;
    }

}
