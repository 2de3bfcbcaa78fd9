/*
 * Maps a list sort tab index to its statistics tag and to its display label. Both use 0 for
 * recommended, 1 for newest and 2 for hottest.
 */
package com.qq.reader.module.booklist.common;

public class BookListStatManager {

    public static class UIName {
    }

    /**
     * Any index outside 0 to 2 returns an empty string, and getSortLabel does the same.
     */
    public static String getStatTag(int sortTab) {
        switch (sortTab) {
            case 0:
                return "booklist_recommend";
            case 1:
                return "booklist_new";
            case 2:
                return "booklist_hot";
        }
        return "";
    }

    public static String getSortLabel(int sortTab) {
        switch (sortTab) {
            case 0:
                return "推荐";
            case 1:
                return "最新";
            case 2:
                return "最热";
        }
        return "";
    }
}
