package com.qq.reader.module.booklist.editbooklist.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.module.booklist.common.BookListBook;
import com.xx.reader.R;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import server.StandIn;

/**
 * A new book list's books are searched from its editor (my book lists, create, add books, search): the books found show
 * in the list under the title bar, and a picked one goes back to the add-book screen.
 */
@RunWith(RobolectricTestRunner.class)
public class BookListBookSearchActivityTest {

    private static Activity next(Activity from) throws Exception {
        Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        Activity next = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        ShadowLooper.idleMainLooper();
        return next;
    }

    @Test
    public void aBookFoundByTheSearchShowsAndIsHandedBackWhenPicked() throws Exception {
        try (StandIn server = new StandIn()) {
            Activity from = Robolectric.buildActivity(Activity.class).setup().get();
            assertTrue(URLCenter.excuteURL(from, "uniteqqreader://nativepage/booklist/myBookList"));
            Activity mine = next(from);
            ListView lists = mine.findViewById(R.id.my_booklist_layout);
            StandIn.await(() -> {
                ShadowLooper.idleMainLooper();
                return lists.getAdapter() != null && lists.getAdapter().getCount() > lists.getHeaderViewsCount() + lists.getFooterViewsCount();
            });
            mine.findViewById(R.id.booklist_create_btn).performClick();
            Activity edit = next(mine);
            edit.findViewById(R.id.book_list_edit_add_book).performClick();
            Activity add = next(edit);
            add.findViewById(R.id.book_list_add_book_search_bar).performClick();
            BookListBookSearchActivity search = (BookListBookSearchActivity) next(add);

            com.qq.reader.module.bookstore.search.DropDownEditText bar = search.findViewById(R.id.searchBar);
            bar.setText("海");
            // typing asks for the associated keys, whose answer puts the screen back in its search state: as a user
            // does, search once their list shows
            StandIn.await(bar::isDropDownListShowing);
            search.findViewById(R.id.searchBtn).performClick();
            ListView results = search.findViewById(R.id.search_result_list);
            StandIn.await(() -> {
                ShadowLooper.idleMainLooper();
                return results.getChildCount() > 1;
            });
            assertEquals("GET /search/forbooklist?key=%E6%B5%B7&start=0&n=10", server.request("GET /search/forbooklist"));
            // the rows are laid out under the title bar, whose back control keeps its own size
            assertTrue("the books found are laid out", results.getChildCount() > 1);
            View first = results.getChildAt(0);
            assertTrue(results.getHeight() > first.getHeight());
            assertTrue(search.findViewById(R.id.websearch_header_back).getHeight() < results.getHeight());
            assertEquals("山海长歌", ((TextView) first.findViewById(R.id.book_list_book_search_title)).getText().toString());

            results.performItemClick(first, 0, 0);
            search.findViewById(R.id.commit_Btn).performClick();
            assertEquals(BookListBookSearchActivity.ADD_BOOK_RETURN_CODE, Shadows.shadowOf(search).getResultCode());
            ArrayList<BookListBook> books = Shadows.shadowOf(search).getResultIntent()
                    .getParcelableArrayListExtra(BookListBookSearchActivity.ADD_BOOK_DATA_LIST_KEY);
            assertEquals(1, books.size());
            assertEquals(1002L, books.get(0).getBookId());
        }
    }
}
