package com.qq.reader.common.stat.commstat;

/**
 * Statistics of reading: records how far a book was read (its current chapter) when the reading
 * page opens it.
 */
public final class ReadStatHelper {

    private ReadStatHelper() {
    }

    public static void reportReadProgress(String bookId, int chapter) {
        StatisticsManager.getInstance().setBookId(bookId)
                .put("event", "read_progress")
                .put("chapter", chapter)
                .commit();
    }
}
