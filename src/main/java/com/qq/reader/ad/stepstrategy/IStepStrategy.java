package com.qq.reader.ad.stepstrategy;

/**
 * 步进式策略业务接口
 */
public interface IStepStrategy {

    /**
     * 设置是否需要加载的步长
     */
    void setStepInterval(int interval);

    /**
     * 步进式是否需要开始加载
     *
     * @return true=允许加载广告，false=不允许
     */
    boolean isStartLoad();

    /**
     * 检测步进式是否满足每个策略设定的规则
     *
     * @param curPagePos 翻页的角标（小说、听书属于是第几章）
     * @param progress   阅读进度（0-1）
     *
     * @return 是否满足条件
     */
    StepStrategyResult checkStep(long curPagePos, float progress);

}
