package com.qq.reader.common.config;

/**
 * Counts the chapters read in this session; the read guide tip is offered once the count is
 * above limit.
 */
public class ReadCounter {
    public static int count = 0;
    public static int limit = 3;

    public static void increase() {
        count++;
    }

    public static void reset() {
        count = 0;
    }
}
