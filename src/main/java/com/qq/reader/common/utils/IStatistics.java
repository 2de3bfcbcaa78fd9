package com.qq.reader.common.utils;

/**
 * A screen that reports its page to the page statistics when it resumes (StatisticsManager).
 */
public interface IStatistics {

    /** True when the screen's resumes are counted. */
    boolean isNeedStatistics();

    /** The page name the resume is reported under; empty or null keeps the current one. */
    String getStatisticsPageName();
}
