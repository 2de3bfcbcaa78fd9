package com.ixlefen.pagebenchmark.status;

/**
 * What a page benchmark report is about: a page that showed content, a blank page, or a launch time.
 */
public enum YWPageBenchmarkReportType {
    NORMAL,
    BLANK,
    COLD_LAUNCH_TIME,
    HOT_LAUNCH_TIME
}
