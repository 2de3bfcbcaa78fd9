package com.qq.reader.common.monitor;

import com.qq.reader.common.stat.commstat.StatisticsManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Counts the pages turned in each book, free and paid chapters apart, and records each turn in the
 * common statistics with the book's running count.
 */
public final class ReadMonitor {

    private static final Map<Long, int[]> turns = new HashMap<>();

    private ReadMonitor() {
    }

    public static void reportPageTurn(long bookId, boolean freeChapter) {
        int count;
        synchronized (turns) {
            int[] counts = turns.get(bookId);
            if (counts == null) {
                counts = new int[2];
                turns.put(bookId, counts);
            }
            count = ++counts[freeChapter ? 0 : 1];
        }
        StatisticsManager.getInstance().setBookId(bookId)
                .put("event", "page_turn")
                .put("free", freeChapter ? 1 : 0)
                .put("count", count)
                .commit();
    }
}
