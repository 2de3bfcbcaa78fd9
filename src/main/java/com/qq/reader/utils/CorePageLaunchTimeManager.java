/*
 * Times named phases in milliseconds: markStart stores the current time under a key, and
 * getElapsed returns the time since then.
 */
package com.qq.reader.utils;

import java.util.concurrent.ConcurrentHashMap;

public class CorePageLaunchTimeManager {

    private ConcurrentHashMap<String, Long> startTimes = new ConcurrentHashMap<>();
    public long launchTime = 0L;

    public void markStart(String key) {
        long start = System.currentTimeMillis();
        startTimes.put(key, start);
    }

    public void reset() {
        clearStart("app_hot_start");
        clearStart("app_cold_start");
        launchTime = 0L;
    }


    public void clearStart(String key) {
        startTimes.remove(key);
    }

    public long getElapsed(String key) {
        return getElapsed(key, true);
    }

    public long getElapsed(String key, boolean removeAfterRead) {
        long end = System.currentTimeMillis();
        final Long start = startTimes.get(key);
        // An unknown or already consumed key gives 0, and a negative difference is also clamped to
        // 0. By default the key is removed, so a second read returns 0.
        if (start == null) {
            return 0L;
        }
        if (removeAfterRead) {
            startTimes.remove(key);
        }
        final long cost = end - start;
        return cost > 0 ? cost : 0L;
    }
}
