/*
 * Builds a page adapter whose comparator orders buffs by id and maps ids to page indexes one to
 * one, feeds it three buffs, copies it, then reloads the middle buff with fewer pages. The
 * assertions check two things. The reloaded buff's own list and its slice of the joined list both
 * hold the new pages. The copy still holds the four old pages at the same place, so the later
 * reload does not reach the copy.
 */
package com.ixlefen.reader.framework.view.pageflip;

import static org.junit.Assert.assertEquals;

import com.ixlefen.reader.framework.entity.reader.PageInfoEx;
import com.ixlefen.reader.framework.manager.IChapterManager;
import com.ixlefen.reader.framework.pageinfo.ReadPageInfo;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** The buff adapter keeps each buff's pages and the joined page list in step. */
public class BuffIdReadPageAdapterTest {

    /**
     * Each page wraps an info object whose id is always "page", whose index is its position in the
     * list and whose content height is 0; the other three constructor arguments stay null.
     */
    private static List<ReadPageInfo> pages(int count) {
        List<ReadPageInfo> list = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            final int index = i;
            list.add(new ReadPageInfo(new PageInfoEx() {
                @Override
                public String getPageId() {
                    return "page";
                }

                @Override
                public int getPageIndex() {
                    return index;
                }

                @Override
                public int getContentHeight() {
                    return 0;
                }
            }, null, null, null));
        }
        return list;
    }

    private static BuffIdReadPageAdapter newAdapter() {
        // Comparing ids with Long.compare puts buff 2 between buffs 1 and 3 in the joined list,
        // even though it arrives last.
        return new BuffIdReadPageAdapter(new IBuffIdComparator() {
            @Override
            public int compare(long bufferId, long otherBufferId) {
                return Long.compare(bufferId, otherBufferId);
            }

            @Override
            public long mapToPageIndex(long bufferId) {
                return bufferId;
            }

            @Override
            public long mapToBufferId(long pageIndex) {
                return pageIndex;
            }
        }, new IScreenChapterIdGetter() {
            @Override
            public long getFirstVisibleChapterId() {
                return IChapterManager.NO_CHAPTER_ID;
            }

            @Override
            public long getFirstChapterId() {
                return 1;
            }
        });
    }

    @Test
    public void reloadingABuffWithFewerPagesLeavesACopyAsItWas() {
        BuffIdReadPageAdapter adapter = newAdapter();
        // With three pages each in buffs 1 and 3, buff 1 fills joined positions 0 to 2. Buff 2,
        // arriving last with four pages, goes after it at 3 to 6 and pushes buff 3 to 7 to 9.
        adapter.onNewBuffComing(1, pages(3));
        adapter.onNewBuffComing(3, pages(3));
        List<ReadPageInfo> oldPages = pages(4);
        adapter.onNewBuffComing(2, oldPages);
        BuffIdReadPageAdapter copy = adapter.copy();

        List<ReadPageInfo> newPages = pages(3);
        adapter.onNewBuffComing(2, newPages);

        assertEquals(newPages, adapter.getPageInfoList(2));
        // After the reload buff 2 is three pages long, so its slice is 3 to 6 exclusive, while the
        // copy's four old pages still run from 3 to 7 exclusive.
        assertEquals(newPages, adapter.getData().subList(3, 6));
        assertEquals(oldPages, copy.getPageInfoList(2));
        assertEquals(oldPages, copy.getData().subList(3, 7));
    }
}
