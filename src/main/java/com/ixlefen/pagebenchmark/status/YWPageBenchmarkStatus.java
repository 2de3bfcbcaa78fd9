package com.ixlefen.pagebenchmark.status;

/**
 * State of a watched page: still loading, showing content, or left blank.
 */
public enum YWPageBenchmarkStatus {
    PENDING,
    NORMAL,
    BLANK
}
