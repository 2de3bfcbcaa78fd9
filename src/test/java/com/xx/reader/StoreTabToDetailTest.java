package com.xx.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.qq.reader.activity.MainActivity;
import com.xx.reader.bookstore.detail.BookDetailActivity;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import server.StandIn;

/** The store tab shows its cards with the stand-in's books, and a book opens its own detail page. */
@RunWith(RobolectricTestRunner.class)
public class StoreTabToDetailTest {

    @Test
    public void storeTabShowsTheDataBooksAndABookOpensItsDetail() throws Exception {
        try (StandIn server = new StandIn()) {
            MainActivity main = (MainActivity) StartTest.startLauncher();
            main.goOtherTabWithOutUser("bookweb_recommend_tab");
            ArrayList<View> found = new ArrayList<>();
            StandIn.await(() -> {
                main.getWindow().getDecorView().findViewsWithText(found, "星河旅人", View.FIND_VIEWS_WITH_TEXT);
                return !found.isEmpty();
            });
            assertNotNull(server.request("/xxsy/bookstore/index"));
            assertEquals(1, found.size());

            ((View) found.get(0).getParent()).performClick();
            Intent next = Shadows.shadowOf(main).getNextStartedActivity();
            assertEquals(BookDetailActivity.class.getName(), next.getComponent().getClassName());
            Activity detail = Robolectric.buildActivity(BookDetailActivity.class, next).setup().get();
            StandIn.await(() -> detail.findViewById(R.id.book_detail_base_book_title) != null);
            assertNotNull(server.request("/xxsy/book/detail?cbid=1001"));
            assertEquals("星河旅人", ((TextView) detail.findViewById(R.id.book_detail_base_book_title)).getText().toString());
            assertEquals("林舟", ((TextView) detail.findViewById(R.id.book_detail_base_book_author)).getText().toString());
        }
    }
}
