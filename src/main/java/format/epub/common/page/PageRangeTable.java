package format.epub.common.page;

import java.util.ArrayList;
import java.util.List;

/**
 * The pages of an online EPUB book by chapter: for each chapter (index from 1) its first and last
 * page in the book, as the chapters' page counts add up.
 */
public class PageRangeTable {

    private final List<Integer> pageCounts = new ArrayList<>();

    /** Sets the page count of a chapter (index from 1). */
    public synchronized void setPageCount(int chapterIndex, int pageCount) {
        if (chapterIndex < 1) {
            return;
        }
        while (pageCounts.size() < chapterIndex) {
            pageCounts.add(0);
        }
        pageCounts.set(chapterIndex - 1, Math.max(0, pageCount));
    }

    /** {first page, last page} (from 1) of a chapter, or null when it isn't known. */
    public synchronized int[] getPageRange(int chapterIndex) {
        if (chapterIndex < 1 || chapterIndex > pageCounts.size()) {
            return null;
        }
        int first = 1;
        for (int i = 0; i < chapterIndex - 1; i++) {
            first += pageCounts.get(i);
        }
        int count = pageCounts.get(chapterIndex - 1);
        return new int[]{first, first + Math.max(0, count - 1)};
    }
}
