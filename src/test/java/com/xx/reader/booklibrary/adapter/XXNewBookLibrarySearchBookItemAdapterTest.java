/*
 * Builds the search adapter from three books, one recommendation and two header texts, and records
 * every observer event. It appends first a page of books, then a page of recommendations, and
 * expects each append to arrive as a single range insert at the right place, never as a full
 * change. Worked count: 3 books, the empty-result row, the title and 1 recommendation make 6 rows.
 * Two more books make 8, and two more recommendations make 10.
 */
package com.xx.reader.booklibrary.adapter;

import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;

import com.xx.reader.booklibrary.model.XXNewBookLibrarySearchResp.BookX;
import com.xx.reader.booklibrary.model.XXNewBookLibrarySearchResp.RecommendBookX;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The book library search list: a next page of books or recommendations is announced as rows added at their place. */
@RunWith(RobolectricTestRunner.class)
public class XXNewBookLibrarySearchBookItemAdapterTest {

    private static BookX book(long cbid) {
        // Each bean gets its cbid, a blurb, a detail qurl with that cbid, a category and a title.
        return new BookX(cbid, "简介", "uniteqqreader://nativepage/book/detail?bid=" + cbid, "都市", "书" + cbid);
    }

    private static RecommendBookX recommend(long cbid) {
        return new RecommendBookX(cbid, "简介", "uniteqqreader://nativepage/book/detail?bid=" + cbid, "都市", "荐" + cbid);
    }

    @Test
    public void anAppendedPageIsAnnouncedAsRowsInsertedAfterTheLastOnes() {
        List<BookX> books = new ArrayList<>(List.of(book(1), book(2), book(3)));
        List<RecommendBookX> recommends = new ArrayList<>(List.of(recommend(11)));
        XXNewBookLibrarySearchBookItemAdapter adapter =
                new XXNewBookLibrarySearchBookItemAdapter(books, recommends, "相关结果较少", "猜你喜欢");
        List<String> events = new ArrayList<>();
        // onChanged is recorded too, so a full refresh would show up in events instead of passing
        // unseen.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                events.add("all changed");
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                events.add("changed " + positionStart + " " + itemCount);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                events.add("inserted " + positionStart + " " + itemCount);
            }
        });
        // rows: books 0-2, the empty-result row 3, the title 4, the recommendation 5
        adapter.updateBooks(new ArrayList<>(List.of(book(4), book(5))), true);
        // New books go in at 3, just after book 2 and ahead of the empty-result row, which moves
        // down.
        assertEquals(List.of("inserted 3 2"), events);
        assertEquals(8, adapter.getItemCount());
        events.clear();
        // rows: books 0-4, the empty-result row 5, the title 6, recommendations 7-9
        adapter.updateRecommendBooks(new ArrayList<>(List.of(recommend(12), recommend(13))), true);
        // New recommendations go in at 8, after the last row at 7, so they land at the end of the
        // list.
        assertEquals(List.of("inserted 8 2"), events);
        assertEquals(10, adapter.getItemCount());
    }
}
