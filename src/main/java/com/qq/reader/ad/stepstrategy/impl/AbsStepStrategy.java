/*
 * Base for the step strategies; each instance owns one result object that checkStep changes and
 * returns instead of creating a new one.
 */
package com.qq.reader.ad.stepstrategy.impl;

import com.qq.reader.ad.stepstrategy.IStepStrategy;
import com.qq.reader.ad.stepstrategy.StepStrategyResult;

/**
 * 步进式策略
 */
public abstract class AbsStepStrategy implements IStepStrategy {

    StepStrategyResult result = new StepStrategyResult();

}
