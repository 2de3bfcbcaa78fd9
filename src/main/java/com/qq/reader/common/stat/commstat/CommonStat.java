package com.qq.reader.common.stat.commstat;

import java.util.HashMap;
import java.util.Map;

/**
 * The older common statistics of the reading screens: actions go to the action log
 * ({@link ServerLog}), counters add up per stat id and are recorded with their running total, and
 * the screen's exits are counted.
 */
public final class CommonStat {

    /** How often a reading screen was left in this run of the app. */
    public static int exitCount = 0;
    /** Set once a reading screen was left. */
    public static boolean exited = false;

    private static final Map<Integer, Integer> counts = new HashMap<>();

    private CommonStat() {
    }

    /** Logs the action (its id and the page type it happened on). */
    public static void report(int actionId, int type) {
        ServerLog.report(actionId, type);
    }

    /** Adds to the counter of the stat id and records the new total. */
    public static void addCount(int statId, int amount) {
        int total;
        synchronized (counts) {
            Integer old = counts.get(statId);
            total = (old == null ? 0 : old) + amount;
            counts.put(statId, total);
        }
        StatisticsManager.getInstance().setStatId(statId).put("count", total).commit();
    }
}
